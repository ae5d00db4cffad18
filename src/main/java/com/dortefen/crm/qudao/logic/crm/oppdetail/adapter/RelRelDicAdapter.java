/*
 * Shows an array of RelRelDic entries as single text rows, each showing the entry's default value.
 * Every row gets the middle gray button background and the last row gets the bottom one, so the
 * rows look like one grouped block.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.RelRelDic;

public class RelRelDicAdapter extends BaseAdapter {
    private RelRelDic[] items;
    private Context context;

    public RelRelDicAdapter(Context context, RelRelDic[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.wuba_release_list_item, null);
        view.setText(items[position].getDefaultValue());
        view.setBackgroundResource(R.drawable.wuba_gray_btn_middle_selector);
        // Example: with 3 items, positions 0 and 1 keep the middle background and position 2 gets
        // the bottom one. With a single item, that row gets the bottom background.
        if (position == items.length - 1) {
        	view.setBackgroundResource(R.drawable.wuba_gray_btn_down_selector);
        }
        return view;
    }
}

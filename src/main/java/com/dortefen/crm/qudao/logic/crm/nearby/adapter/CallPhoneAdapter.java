/*
 * Feeds an array of CallPhoneDic entries to a list, one TextView row per entry showing its default
 * value. Every row gets a middle-button background except the last, which gets a bottom-button
 * background so the rows read as one stacked group.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.CallPhoneDic;

/**
 * 拨打电话 adapter
 */
public class CallPhoneAdapter extends BaseAdapter {

    private Context context;
    private CallPhoneDic[] items;

    public CallPhoneAdapter(Context context, CallPhoneDic[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array shows as an empty list.
        return items == null ? 0 : items.length;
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
        // Each call inflates a fresh row, so the background below always starts from the layout
        // default.
        TextView itemView = (TextView) View.inflate(context, R.layout.wuba_csc_callphone_list_item, null);
        itemView.setText(items[position].getDefaultValue());

        //通用样式
        itemView.setBackgroundResource(R.drawable.wuba_gray_btn_middle_selector);

        //列表最后一项的样式
        if (position == items.length - 1) {
            // With 3 items, position 2 is the last and overrides the middle style.
            itemView.setBackgroundResource(R.drawable.wuba_gray_btn_down_selector);
        }

        return itemView;
    }
}

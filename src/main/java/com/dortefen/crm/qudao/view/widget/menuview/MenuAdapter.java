/*
 * Feeds a list view with one text row per string in a list and highlights a single selected row
 * with its own background drawable. The selected index lives in selectedPos and starts at -1,
 * meaning no row is highlighted. setSelectedPosition checks the index and redraws the list.
 * setSelectedPositionNoNotify only stores the index, so the change shows on the next redraw. Rows
 * use whatever size setTextSize last stored, which is zero until it is called.
 */
package com.dortefen.crm.qudao.view.widget.menuview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private int selectedPos = -1;

    private List<String> mListData = null;

    private int normalDrawbleId;
    private int selectedDrawble;

    private float textSize;
    private Context mContext;

    public MenuAdapter(Context context, List<String> listData) {
        this.mContext = context;
        this.mListData = listData;

        initView();
    }

    private void initView() {
        selectedDrawble = R.drawable.wuba_title_menu_item_down;
        normalDrawbleId = R.drawable.wuba_title_menu_item_up;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<String> getMenuList() {
        return mListData;
    }

    public int getSelectedPosition() {
        // An index left past the end after the list shrank is reported as -1. For example,
        // selection 4 with a new list of 3 items returns -1.
        if (mListData != null && selectedPos < mListData.size())
            return selectedPos;
        else
            return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Row views are recycled: a new row is inflated and its text view cached in the tag, and a
        // reused row takes the cached holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wuba_title_menu_item, parent, false);
            holder.item = (TextView) convertView.findViewById(R.id.wuba_title_menu_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String text = "";
        // A position beyond the list, or a null list, shows an empty row.
        if (mListData != null && position < mListData.size())
            text = mListData.get(position);

        // Any item that contains this substring is displayed as the substring alone, so a longer
        // label is shortened to it.
        if (text.contains("不限")) {
            holder.item.setText("不限");
        } else {
            holder.item.setText(text);
        }
        holder.item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Both branches set a background because a recycled row still carries the background of
        // its previous position.
        if (selectedPos == position)
            holder.item.setBackgroundResource(selectedDrawble);
        else
            holder.item.setBackgroundResource(normalDrawbleId);

        return convertView;
    }

    public void setMenuList(List<String> data) {
        mListData = data;
    }

    public void setSelectedPosition(int pos) {
        // Indexes at or past the size are ignored; -1 passes the check and clears the highlight.
        // With 3 items, 3 is dropped, while 2 and -1 are stored and redrawn.
        if (mListData != null && pos < mListData.size()) {
            selectedPos = pos;
            notifyDataSetChanged();
        }
    }

    public void setSelectedPositionNoNotify(int pos) {
        selectedPos = pos;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    private class ViewHolder {
        public TextView item = null;
    }
}

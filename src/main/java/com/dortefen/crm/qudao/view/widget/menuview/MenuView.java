/*
 * Inflates a menu layout into this relative layout and binds its list view to a MenuAdapter over a
 * list of strings. Data changes, selection and click or select listeners are all forwarded to the
 * list or the adapter. Only the list-taking constructor supplies data at creation. The XML
 * constructors start with a null list until setMenuList is called.
 */
package com.dortefen.crm.qudao.view.widget.menuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dortefen.crm.qudao.R;

import java.util.List;

/**
 * 一级菜单的View
 *
 */
public class MenuView extends RelativeLayout {

    private List<String> mMenuList = null;

    private MenuAdapter adapter = null;
    private ListView mListView = null;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MenuView(Context context, List<String> menuList) {
        super(context);
        this.mMenuList = menuList;
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view means contentView is this layout itself, so the list is looked up
        // among its children.
        View contentView = lif.inflate(R.layout.wuba_title_menu_view, this, true);
        setBackgroundResource(R.color.color_b0000000);

        mListView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new MenuAdapter(context, mMenuList);
        // Every row uses 17 sp text.
        adapter.setTextSize(17);

        mListView.setAdapter(adapter);
    }

    public int getCountHeight() {
        // Each row counts as the item height plus one pixel, and the total drops one pixel. With
        // 40 px rows and 3 items: 41 × 3 − 1 = 122.
        return mMenuList == null ? 0 : (getResources().getDimensionPixelSize(R.dimen.expand_tab_item_height) + 1)
                * mMenuList.size() - 1;

    }

    @Override
    public void invalidate() {
        // The redraw request goes only to the list.
        if (mListView != null) {
            mListView.invalidate();
        }
    }

    /**
     * 设置数据集合
     *
     * @param menuList
     */
    public void setMenuList(List<String> menuList) {
        this.mMenuList = menuList;
        if (adapter != null) {
            // The adapter shares this same list reference, and the notify call rebuilds the
            // visible rows.
            adapter.setMenuList(mMenuList);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemSelectListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mListView.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * 修改选中item，不触发回执
     *
     * @param position
     */
    public void setSelectIdNoNotify(int position) {
        // -1 is filtered out here, so neither setter can clear the selection. No bounds check
        // applies on this path.
        if (adapter != null && position != -1) {
            adapter.setSelectedPositionNoNotify(position);
        }
    }


    /**
     * 设置选中，触发回执
     *
     * @param position
     */
    public void setSelectIdNotify(int position) {
        // The adapter drops indexes at or past the list size.
        if (adapter != null && position != -1) {
            adapter.setSelectedPosition(position);
        }
    }

}

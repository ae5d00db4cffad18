package com.dortefen.crm.qudao.view.widget.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row of a {@link SwipeMenuListView}, left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}

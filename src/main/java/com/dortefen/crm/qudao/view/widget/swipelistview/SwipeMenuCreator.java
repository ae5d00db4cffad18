package com.dortefen.crm.qudao.view.widget.swipelistview;

/**
 * Fills the swipe menu of a row of a {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

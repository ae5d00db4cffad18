package com.dortefen.crm.qudao.api.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 让放在ScrollView里的ListView/GridView显示全部条目：按条目实际高度设置固定高度。
 * 需在设置adapter（或数据变化）之后调用。
 */
public class ListViewUtils {

    /**
     * ListView: sum of all rows plus dividers and headers. GridView: sum of the tallest item of
     * each row plus vertical spacing. Without an adapter nothing changes.
     */
    public static void setFixedHeight(AbsListView view) {
        if (view instanceof ListView) {
            setListViewHeightBasedOnChildren((ListView) view);
            return;
        }
        if (!(view instanceof GridView)) {
            return;
        }
        GridView grid = (GridView) view;
        ListAdapter adapter = grid.getAdapter();
        if (adapter == null) {
            return;
        }
        int columns = Math.max(1, grid.getNumColumns());
        int count = adapter.getCount();
        int height = 0;
        int rows = 0;
        for (int start = 0; start < count; start += columns) {
            int rowHeight = 0;
            for (int i = start; i < Math.min(start + columns, count); i++) {
                rowHeight = Math.max(rowHeight, measureHeight(adapter.getView(i, null, grid), grid));
            }
            height += rowHeight;
            rows++;
        }
        if (rows > 1) {
            height += grid.getVerticalSpacing() * (rows - 1);
        }
        applyHeight(grid, height + grid.getPaddingTop() + grid.getPaddingBottom());
    }

    /**
     * Sets the list height to all its rows (header and footer views included, since the adapter
     * wraps them) plus the dividers between them.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            height += measureHeight(adapter.getView(i, null, listView), listView);
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        applyHeight(listView, height + listView.getPaddingTop() + listView.getPaddingBottom());
    }

    /** Measures a row at the list's width (a grid's column width) once laid out, otherwise unconstrained. */
    private static int measureHeight(View item, View list) {
        int listWidth = list instanceof GridView ? ((GridView) list).getColumnWidth() : list.getWidth();
        int width = listWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private static void applyHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}

/*
 * Holds a list of arbitrary items for a column-based adapter and keeps the stable-id map of
 * StableIdAdapter in step with it. Each method that changes the list also updates the id map, then
 * calls notifyDataSetChanged. Subclasses supply the views and read items through getItems or
 * getItem.
 */
package com.welbefen.kit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ColumnListAdapter extends StableIdAdapter {

    /**
     * Backing list in display order; getItem and getCount read it directly.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    private Context mContext;

    private int columnCount;

    protected ColumnListAdapter(Context c, int columnCount) {
        mContext = c;
        this.columnCount = columnCount;
    }

    /**
     * Registers ids for the initial items in list order.
     */
    public ColumnListAdapter(Context c, List<?> items, int columnCount) {
        mContext = c;
        this.columnCount = columnCount;
        addItems(items);
    }

    private void addItems(List<?> items) {
        addAllStableIds(items);
        this.items.addAll(items);
    }

    /**
     * Ids are cleared but the counter is not, so the new items get fresh ids. Three items with ids
     * 0 to 2, replaced by two items, give those two the ids 3 and 4.
     */
    public void replaceItems(List<?> items) {
        clear();
        addItems(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<?> items) {
        addAllStableIds(items);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Ids are keyed by object, not by position, so a moved item keeps its id. A newPosition at or
     * beyond getCount is ignored.
     */
    @Override
    public void moveItem(int oldPosition, int newPosition) {

        if (newPosition < getCount()) {
            ListUtils.move(items, oldPosition, newPosition);

            notifyDataSetChanged();
        }
    }

    public void add(int index, Object object) {
        addStableId(object);
        this.items.add(index, object);
        notifyDataSetChanged();
    }

    public void add(Object object) {
        addStableId(object);
        this.items.add(object);
        notifyDataSetChanged();
    }

    public void clear() {
        clearStableIds();
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it bypass the id map and notifyDataSetChanged.
     */
    public List<Object> getItems() {
        return this.items;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Removes the first equal item from the list, then its id.
     */
    public void remove(Object o) {
        this.items.remove(o);
        removeStableId(o);
        notifyDataSetChanged();
    }

    public void setColumnCount(int count) {
        columnCount = count;
        notifyDataSetChanged();
    }
}

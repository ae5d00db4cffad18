/*
 * Gives each added object an id from an increasing counter and reports it through getItemId, so
 * list positions can change while ids stay the same.
 */
package com.welbefen.kit;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements ColumnMovable {

    public static final int INVALID_ID = -1;

    /**
     * Keyed by object equality, so an object added twice keeps only its most recent id.
     */
    private HashMap<Object, Integer> stableIds = new HashMap<Object, Integer>();

    /**
     * Never reset, not even by clearStableIds, so ids keep growing across clears.
     */
    private int nextStableId = 0;

    protected void addStableId(Object object) {
        stableIds.put(object, nextStableId++);
    }

    protected void clearStableIds() {
        stableIds.clear();
    }

    @Override
    public final long getItemId(final int position) {
        // The bounds check uses the number of ids held, not the number of items.
        if (position < 0 || position >= stableIds.size()) {
            return INVALID_ID;
        }

        final Object item = getItem(position);
        return stableIds.get(item);
    }

    protected void removeStableId(Object object) {
        stableIds.remove(object);
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    protected void addAllStableIds(final List<?> items) {
        for (final Object object : items) {
            addStableId(object);
        }
    }
}

/*
 * Static helpers for reordering list entries and for measuring half the width or height of a view.
 */
package com.welbefen.kit;

import android.view.View;

import java.util.List;

public class ListUtils {

    /**
     * Removes the item, then inserts it: moving index 1 to index 3 in [a,b,c,d,e] gives
     * [a,c,d,b,e].
     */
    public static void move(final List list, final int oldPosition, final int newPosition) {
        final Object item = list.remove(oldPosition);
        list.add(newPosition, item);
    }

    public static float getHalfWidth(View mDraggedInRoot) {
        // The division is on ints before the float conversion, so a width of 7 gives 3.0.
        return Math.abs((mDraggedInRoot.getRight() - mDraggedInRoot.getLeft()) / 2);
    }

    public static float getHalfHeight(View mDraggedInRoot) {
        return Math.abs((mDraggedInRoot.getBottom() - mDraggedInRoot.getTop()) / 2);
    }

    /**
     * Exchanges two entries in place; equal indexes leave the list unchanged.
     */
    public static void swap(final List list, final int firstIndex, final int secondIndex) {
        final Object firstItem = list.get(firstIndex);
        list.set(firstIndex, list.get(secondIndex));
        list.set(secondIndex, firstItem);
    }

}

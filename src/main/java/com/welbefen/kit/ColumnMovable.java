/*
 * Contract for adapters whose items can be reordered and that report how many columns they lay
 * out.
 */
package com.welbefen.kit;

public interface ColumnMovable {

    void moveItem(int oldPosition, int newPosition);

    int getColumnCount();

}

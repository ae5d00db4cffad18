/*
 * Receives the selected position in the filter row and whether the sort is descending.
 */
package com.dortefen.crm.qudao.view.widget.filterhead;

public interface OnFilterChangeListener {
	public abstract void onFilterChanged(int pos, boolean isDesc);
}

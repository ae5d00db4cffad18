/*
 * Callbacks for the search bar: doSearch on a search request, cancelSearch when text empties.
 */
package com.dortefen.crm.qudao.view.widget.bouncyedittext;

public interface SearchListener {

	public abstract void doSearch();

	public abstract void cancelSearch();
}

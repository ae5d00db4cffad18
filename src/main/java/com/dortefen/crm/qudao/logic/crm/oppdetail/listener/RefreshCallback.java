/*
 * Declares one no-argument method, onRefresh, with nothing to return.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.listener;

public interface RefreshCallback {

	public void onRefresh();

}

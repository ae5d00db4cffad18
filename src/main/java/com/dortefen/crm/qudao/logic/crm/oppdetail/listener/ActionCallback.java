/*
 * Declares one no-argument method, onAction, for implementers to run.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.listener;

public interface ActionCallback {

	public void onAction();

}

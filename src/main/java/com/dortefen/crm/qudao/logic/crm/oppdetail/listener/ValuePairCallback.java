/*
 * Hands an id and a name string together to onValuesReady.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.listener;

public interface ValuePairCallback {

	public void onValuesReady(String id, String name);

}

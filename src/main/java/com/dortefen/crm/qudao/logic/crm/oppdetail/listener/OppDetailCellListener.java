package com.dortefen.crm.qudao.logic.crm.oppdetail.listener;

import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppDetailCellView;

/**
 * Receives both click and long-click on an OppDetailCellView, each with its list position.
 */
public interface OppDetailCellListener {

	public void onCellClick(OppDetailCellView cellView, int position);

	public void onCellLongClick(OppDetailCellView cellView, int position);

}

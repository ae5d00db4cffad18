/*
 * Extends DbHelper with one opportunity id field and its accessors, plus a fixed serialVersionUID
 * for Java serialization.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import com.dortefen.crm.qudao.logic.crm.addopp.db.DbHelper;

import java.io.Serializable;

public class OppDbModle extends DbHelper implements Serializable{
	private static final long serialVersionUID = -1085460558359564879L;
    
    private String oppId;

	public String getOppId() {
		return oppId;
	}

	public void setOppId(String oppId) {
		this.oppId = oppId;
	}
	
}

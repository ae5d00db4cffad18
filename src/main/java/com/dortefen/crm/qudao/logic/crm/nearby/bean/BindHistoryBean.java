/*
 * Holds one bind-history record and turns it into a RecordDetails list item.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;

public class BindHistoryBean implements Serializable{
	public String oppId;
	public String ownerId;
	public String hitword;
	public String oppName;
	public String source;
	public String bindTime;
	
	/**
	 * Builds an ITEM-type RecordDetails with bindTime as its time and oppName as its name, then
	 * copies oppId, source, ownerId and hitword across.
	 */
	public RecordDetails toDetail(){
		RecordDetails detail = new RecordDetails(RecordDetails.ITEM, "");
		detail.setTime(bindTime);
		detail.setName(oppName);
		detail.oppId = oppId;
		detail.source = source;
		detail.ownerId = ownerId;
		detail.hitword = hitword;
		return detail;
	}
}

/*
 * Adds four public text fields to PoiDetailInfo and has no behaviour of its own.
 */
package com.dortefen.crm.qudao.logic.base.bean;

public class ShouKuanInfo extends PoiDetailInfo
{
	private static final long serialVersionUID = -6340318763242147508L;
	public String companyName;
    public String oppId;
    public String paymentMoney;
    public String traceDate;
    
}

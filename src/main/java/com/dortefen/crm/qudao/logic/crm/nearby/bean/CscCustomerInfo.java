/*
 * Serializable customer record of company, location, contact and service strings, which
 * toOppDetails turns into an OppDetails.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;

public class CscCustomerInfo implements Serializable{

	private static final long serialVersionUID = -6319125563211986227L;
	
    public String longitude;
    public String latitude;
	public String compName;
    public String compAddress;
    public String distance;
	public String serviceLife;
	public String contantPhone;
	public String custName;
	public String custId;
	public String serviceEnd;

	/**
	 * Copies over only distance, company name, company address, both coordinates and custId;
	 * serviceLife, contantPhone, custName and serviceEnd are left out.
	 */
	public OppDetails toOppDetails(){
		OppDetails details = new OppDetails();
		details.setDistance(distance);
		details.setOppName(compName);
		details.setOppAddr(compAddress);
		details.setLongitude(longitude);
		details.setLatitude(latitude);
		details.setCustId(custId);

		return details;
	}
}

/*
 * Public-field, Serializable form of an opportunity record, filled by OppDetails.toOppDetailBean,
 * which can produce an OpportunityBean from its name, phone, address and coordinates.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;

import java.io.Serializable;

public class OppDetailBean implements Serializable {

	public String uid;
	public String distance;
	public String ownerId;
	public String oppName;
	public String oppAddr;
	public String longitude;
	public String latitude;
	public String refreshTime;
	public String opportunityStage;
	public String phoneNo;
	public String oppType;
	public String oppSource; // 线索来源oppSource
	public String libraryType; // 所属库
	public String industry;
	public String cityId;

	public String productLineId;
	public String stageName;

	public String libraryTypeName;

	public int source;
	public int viewCount;
	public String realReleaseTime;

	public String lastReleasedTime = null;
	public String businessTime;
	public String bindTime;
	public String userId;
	public String name;
	public String tel;
	public String address;
	public String id;
	public String customerName;

	public OpportunityBean toOpportunityBean(){
		OpportunityBean bean = new OpportunityBean();
		bean.setCompanyName(oppName);
		bean.setCustomerType("1");
		bean.setPhoneNo(phoneNo);
		bean.setContactName("");
		bean.setAddr(oppAddr);

		bean.setSource("1");
		// If either coordinate is null or not a number, Float.parseFloat throws and both are set
		// to -1.0f; for example, latitude "31.2" with longitude "x" first sets 31.2 and then ends
		// as (-1.0, -1.0).
		try {
			bean.setLatitude(Float.parseFloat(latitude));
			bean.setLongitude(Float.parseFloat(longitude));
		} catch (Exception e) {
			bean.setLatitude(-1.0f);
			bean.setLongitude(-1.0f);
		}

		return bean;
	} 
}

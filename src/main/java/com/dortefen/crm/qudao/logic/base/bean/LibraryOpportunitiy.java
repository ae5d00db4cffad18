/*
 * Extends PoiDetailInfo with business time, city, product line and a to-be-released tag. copy
 * builds a separate duplicate field by field through setters. toString writes the record as JSON,
 * replacing null strings with "" so that every key is present.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class LibraryOpportunitiy extends PoiDetailInfo implements Serializable {

	private static final long serialVersionUID = 326386105070038913L;

	public String tel;
	public String address;

	private String businessTime;// 营业时间
	private String cityId;// 城市ID
	private String productLineId;// 产品线Id
	private int tbrTag;// 待释放标签 （0:非待释放, 1:待释放）

	/**
	 * Never returns null: a null argument yields a new instance with default field values. Each
	 * value is carried over by an explicit getter/setter pair, so a field is duplicated only if a
	 * line for it appears here.
	 */
	public static LibraryOpportunitiy copy(LibraryOpportunitiy opp) {
		LibraryOpportunitiy tmp = new LibraryOpportunitiy();
		if (opp != null) {
			tmp.setCustomerName(opp.getCustomerName());
			tmp.setDistance(opp.getDistance());
			tmp.setLatitude(opp.getLatitude());
			tmp.setLibraryType(opp.getLibraryType());
			tmp.setLongitude(opp.getLongitude());
			tmp.setOpportunityAddress(opp.getOpportunityAddress());
			tmp.setOpportunityId(opp.getOpportunityId());
			tmp.setOpportunityName(opp.getOpportunityName());
			tmp.setOpportunityStage(opp.getOpportunityStage());
			tmp.setOwnerId(opp.getOwnerId());
			tmp.setRefreshTime(opp.getRefreshTime());
			tmp.setBusinessTime(opp.getBusinessTime());
			tmp.setProductLineId(opp.getProductLineId());
			tmp.setCityId(opp.getCityId());
			tmp.setTbrTag(opp.getTbrTag());
		}
		return tmp;
	}

	public String getBusinessTime() {
		return businessTime;
	}

	public String getCityId() {
		return cityId;
	}
	public String getProductLineId() {
		return productLineId;
	}

	public int getTbrTag() {
		return tbrTag;
	}

	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setProductLineId(String productLineId) {
		this.productLineId = productLineId;
	}

	public void setTbrTag(int tbrTag) {
		this.tbrTag = tbrTag;
	}

	/**
	 * Only the value 1 counts as to be released; 0 and any other value give false.
	 */
	public boolean toBeReleased(){
		return tbrTag==1;
	}
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		// Each string passes through a null check, so its key is written with "" rather than null.
		// For example, a record with no cityId yields "cityId":"".
		object.put("opportunityStage", getOpportunityStage() == null ? ""
				: getOpportunityStage());
		object.put("opportunityName", getOpportunityName() == null ? ""
				: getOpportunityName());
		object.put("opportunityId", getOpportunityId() == null ? ""
				: getOpportunityId());
		object.put("customerName", getCustomerName() == null ? ""
				: getCustomerName());
		object.put("libraryType", getLibraryType() == null ? ""
				: getLibraryType());
		object.put("refreshTime", getRefreshTime() == null ? ""
				: getRefreshTime());
		object.put("opportunityAddress", getOpportunityAddress() == null ? ""
				: getOpportunityAddress());
		object.put("longitude", getLongitude() == null ? "" : getLongitude());
		object.put("latitude", getLatitude() == null ? "" : getLatitude());
		object.put("ownerId", getOwnerId() == null ? "" : getOwnerId());
		// distance is put exactly as getDistance returns it, with no null check, and tbrTag is
		// written as its raw int.
		object.put("distance", getDistance());

		object.put("businessTime",
				businessTime == null ? "" : businessTime);
		object.put("productLineId",
				productLineId == null ? "" : productLineId);
		object.put("cityId", cityId == null ? "" : cityId);
		object.put("tbrTag", tbrTag);
		return object.toJSONString();
	}


	
}

/*
 * Extends BaseOppInfo with an address, a distance, coordinates and an owner id for a point used
 * with the Baidu map SDK. copy builds a fresh PoiDetailInfo from another one, field by field.
 * getLatLng turns the text coordinates into a LatLng. toString emits a JSON object in which
 * missing text fields become empty strings.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

/**任务单基类**/
public class PoiDetailInfo extends BaseOppInfo {

	private static final long serialVersionUID = -7060210544600464481L;
	private String opportunityAddress = null;//详细地址
	/**
	 * Defaults to 0 until set. This class only stores the value and never computes it.
	 */
	private float distance = 0;
	private String latitude = null;
	private String longitude = null;
	private String ownerId = null;
	
	/**
	 * Returns null for a null source. Otherwise it returns a new PoiDetailInfo with the listed
	 * BaseOppInfo fields and this class's own fields copied by reference. The result is always of
	 * this class, so extra fields of a subclass such as ReleaseOpportunitiy are not carried over.
	 */
	public static PoiDetailInfo copy(PoiDetailInfo src) {
		PoiDetailInfo ret = null;
		if (src != null) {
			ret = new PoiDetailInfo();

			ret.setCustomerName(src.getCustomerName());
			ret.setDistance(src.getDistance());
			ret.setLatitude(src.getLatitude());
			ret.setLibraryType(src.getLibraryType());
			ret.setLongitude(src.getLongitude());
			ret.setOpportunityAddress(src.getOpportunityAddress());
			ret.setOpportunityId(src.getOpportunityId());
			ret.setOpportunityName(src.getOpportunityName());
			ret.setOpportunityStage(src.getOpportunityStage());
			ret.setOwnerId(src.getOwnerId());
			ret.setRefreshTime(src.getRefreshTime());
		}

		return ret;
	}
	
    public PoiDetailInfo()
    {
        super();
    }
   
    public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Parses both strings on every call; for example, "30.5" and "114.3" give LatLng(30.5, 114.3).
	 * With the null defaults, Double.parseDouble throws NullPointerException, and non-numeric text
	 * throws NumberFormatException, so both coordinates must be set first.
	 */
	public LatLng getLatLng()
    {
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

    public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public float getDistance()
    {
        return distance;
    }
    public void setDistance(float distance)
    {
        this.distance = distance;
    }
    public String getOpportunityAddress() {
		return opportunityAddress;
	}
	public void setOpportunityAddress(String opportunityAddress) {
		this.opportunityAddress = opportunityAddress;
	}
	     
	/**
	 * Writes each of the ten text keys, replacing null with "" so the output always has the same
	 * set of keys, and writes distance as a number. For example, a fresh instance gives empty
	 * strings for all ten text keys.
	 */
	@Override
	public String toString() {
	    JSONObject object = new JSONObject();

	    object.put("opportunityStage", this.getOpportunityStage() != null?this.getOpportunityStage():"");
	    object.put("opportunityName", this.getOpportunityName() != null?this.getOpportunityName():"");
	    object.put("opportunityId", this.getOpportunityId() != null?this.getOpportunityId():"");
	    object.put("customerName", this.getCustomerName() != null?this.getCustomerName():"");
	    object.put("libraryType", this.getLibraryType() != null?this.getLibraryType():"");
	    object.put("refreshTime", this.getRefreshTime() != null?this.getRefreshTime():"");
	    object.put("opportunityAddress", this.opportunityAddress != null?this.opportunityAddress:"");
	    object.put("longitude", this.longitude != null?this.longitude:"");
	    object.put("latitude", this.latitude != null?this.latitude:"");
	    object.put("ownerId", this.ownerId != null?this.ownerId:"");
	    
	    object.put("distance", this.distance);
	    return object.toJSONString();
	}
}

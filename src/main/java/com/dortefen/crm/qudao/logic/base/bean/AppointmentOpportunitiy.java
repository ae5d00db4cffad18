/*
 * Extends PoiDetailInfo with appointment, order and recording fields, and renders the inherited
 * opportunity fields as a JSON string.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 带有约访详情的线索。可在此处拓展业务字段，包括约访提醒时间、下单时间等。
 *
 */
public class AppointmentOpportunitiy extends PoiDetailInfo {

    private static final long serialVersionUID = -5064980235847096728L;
    public String remindTime = null;// 意向跟进提醒时间
    public String appointmentTime;// 预约时间
    public String telephone;// 专属号码
    public String datetbr;// 上次录音时间
    public String tbrTag;// 是否有录音的标识, 1为有录音
    public String orderTime = null;// 下单时间

    /**
     * Writes only values from inherited getters, with each null replaced by an empty string and
     * distance written as-is. The appointment, telephone, recording and order fields declared here
     * never appear. For example, a null stage gives "opportunityStage":"".
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        object.put("opportunityAddress",
                getOpportunityAddress() != null ? getOpportunityAddress() : "");
        object.put("opportunityStage",
                getOpportunityStage() != null ? getOpportunityStage() : "");
        object.put("opportunityName",
                getOpportunityName() != null ? getOpportunityName() : "");
        object.put("opportunityId",
                getOpportunityId() != null ? getOpportunityId() : "");
        object.put("customerName",
                getCustomerName() != null ? getCustomerName() : "");
        object.put("libraryType",
                getLibraryType() != null ? getLibraryType() : "");
        object.put("refreshTime",
                getRefreshTime() != null ? getRefreshTime() : "");
        object.put("longitude", getLongitude() != null ? getLongitude() : "");
        object.put("latitude", getLatitude() != null ? getLatitude() : "");
        object.put("distance", getDistance());
        return object.toJSONString();
    }
}

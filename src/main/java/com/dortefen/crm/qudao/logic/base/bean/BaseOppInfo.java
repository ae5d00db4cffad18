/*
 * Serializable sales-opportunity bean in which reading and writing use different fields. The
 * getters for stage, name, id and library type return the public fields stageName, name, id and
 * libraryTypeName. The matching setters write the private opportunityStage, opportunityName,
 * opportunityId and libraryType fields, which only toString reads. customerName, refreshTime and
 * oppSource use a single field for both reading and writing.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class BaseOppInfo implements Serializable {

    private static final long serialVersionUID = 3925851915859295169L;

    public String stageName;// 销售阶段
    public String name;// 销售机会名称
    public String id;// 销售机会id
    private String customerName = null;// 客户名称
    // 销售机会所在的客户库
    public String libraryTypeName;// private
    // 公用、
    // 临时
    private String refreshTime = null;// 刷新时间

    /**
     * Kept as a string; isGanjiOpp compares it with "2".
     */
    private String oppSource;//销售机会类型，取值1、2、3，分别对应不同的销售中心
    private String opportunityStage = null;// 销售阶段
    private String opportunityName = null;// 销售机会名称
    private String opportunityId = null;// 销售机会id

    private String libraryType = null;// 销售机会所在的客户库

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Returns libraryTypeName, not the libraryType field that setLibraryType writes.
     */
    public String getLibraryType() {
        return libraryTypeName;
    }

    public String getOppSource() {
        return oppSource;
    }

    public String getOpportunityId() {
        return id;
    }

    /**
     * Returns the public name field, so a value passed to setOpportunityName is not seen here.
     */
    public String getOpportunityName() {
        return name;
    }

    public String getOpportunityStage() {
        return stageName;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    /**
     * True only when oppSource is exactly "2"; with the literal first, a null oppSource gives
     * false instead of throwing.
     */
    public boolean isGanjiOpp(){
        return "2".equals(oppSource);
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setLibraryType(String libraryType) {
        this.libraryType = libraryType;
    }

    public void setOppSource(String oppSource) {
        this.oppSource = oppSource;
    }

    public void setOpportunityId(String opportunityId) {
        this.opportunityId = opportunityId;
    }

    public void setOpportunityName(String opportunityName) {
        this.opportunityName = opportunityName;
    }

    public void setOpportunityStage(String opportunityStage) {
        this.opportunityStage = opportunityStage;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    @Override
    public String toString() {
        // Builds the JSON from the private setter-backed fields with nulls written as "", so
        // setOpportunityName("A") shows up here as "opportunityName":"A".
        JSONObject object = new JSONObject();
        object.put("opportunityStage",
                opportunityStage != null ? opportunityStage : "");
        object.put("opportunityName",
                opportunityName != null ? opportunityName : "");
        object.put("opportunityId", opportunityId != null ? opportunityId : "");
        object.put("customerName", customerName != null ? customerName : "");
        object.put("libraryType", libraryType != null ? libraryType : "");
        object.put("refreshTime", refreshTime != null ? refreshTime : "");
        object.put("oppSource", oppSource != null ? oppSource : "");
        return object.toString();
    }
}

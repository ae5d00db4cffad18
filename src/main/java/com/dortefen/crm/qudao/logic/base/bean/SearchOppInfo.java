/*
 * Serializable holder for one opportunity's summary. Each field has a plain getter and setter, and
 * nothing is checked or converted. Any field that was never set stays null.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

/**
 * 新录入商机的概要，录入成功后作为结果 "clientInfo" 交回调用方。
 */
public class SearchOppInfo implements Serializable {

    /**
     * A fixed id lets an object written before a field was added still be read back, with the new
     * field left null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The opportunity id that the rest of the app uses to look up this record.
     */
    private String uid;// 商机id
    private String customerName;// 客户（公司）名称
    private String contact;// 联系人
    private String phone;// 联系电话
    private String address;// 地址
    /**
     * Coordinates are kept as the text they were set with; callers must parse them before doing
     * any arithmetic.
     */
    private String latitude;// 纬度
    private String longitude;// 经度
    private String oppStage;// 完成度，如 "0%"

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOppStage() {
        return oppStage;
    }

    public void setOppStage(String oppStage) {
        this.oppStage = oppStage;
    }
}

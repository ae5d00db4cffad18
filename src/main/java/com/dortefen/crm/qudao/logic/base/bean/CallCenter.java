/*
 * Holds the strings returned by the incoming-call lookup: city, phone number, company and contact
 * name. Each is read and written through plain accessors, and the class is Serializable so it can
 * go through Java serialization.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

public class CallCenter implements Serializable {

    private static final long serialVersionUID = 6177986066212855078L;

    /**
     * 来电弹屏接口的cityId
     */
    private String cityId;

    /**
     * 来电弹屏接口返回的手机号
     */
    private String cellPhoneNum;

    /**
     * 来电弹屏接口返回的公司名称
     */
    private String companyName;

    /**
     * 来电弹屏接口返回的联系人名
     */
    private String customerName;


    /**
     * Independent of cityId; each has its own getter and setter, and neither is derived from the
     * other.
     */
    private String cityname;


    public String getCellPhoneNum() {
        return cellPhoneNum;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityname() {
        return cityname;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCellPhoneNum(String cellPhoneNum) {
        this.cellPhoneNum = cellPhoneNum;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}

/*
 * Serializable contact with two full-name fields: the private contactFullName, set by the
 * four-argument constructor or its setter, and the public fullName, read by getFullName. toString
 * prints the name, phone and email fields set by the constructor and omits fullName.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

/**
 * 联系人
 *
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = -856306652888927958L;

    private String contactFullName;// 联系人全名
    private String telephone;// 固话
    private String mobilePhone;// 手机号
    private String emailAddress;// 邮箱地址
    /**
     * Public with a getter but no setter, so it is filled by direct assignment or deserialization,
     * never by the constructor.
     */
    public String fullName;// 联系人全名

    public Contact() {
    }

    /**
     * Fills the private fields only, leaving fullName null.
     */
    public Contact(String contactFullName, String telephone, String mobilePhone, String emailAddress) {
        this.contactFullName = contactFullName;
        this.telephone = telephone;
        this.mobilePhone = mobilePhone;
        this.emailAddress = emailAddress;
    }

    public String getContactFullName() {
        return contactFullName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setContactFullName(String contactFullName) {
        this.contactFullName = contactFullName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public String toString() {
        // A null field is printed as the text "null".
        return "Contact [contactFullName=" + contactFullName + ", telephone="
                + telephone + ", mobilePhone=" + mobilePhone
                + ", emailAddress=" + emailAddress + "]";
    }
}

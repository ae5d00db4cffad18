/*
 * Represents one person in a contact list as an IContact whose type is fixed at construction. Most
 * members store and return their values unchanged; the avatar is the exception, kept in one field
 * but read two ways. getAvatar_url turns a server-relative path into a full address by putting the
 * configured server host in front, reading MXKit's kit configuration on each call, while
 * getAvatar_urlForDB returns the raw stored value, so the relative form is what gets saved. Saving
 * the getAvatar_url result instead would fix the stored value to the host of that moment.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.MXKit;

/**
 * A person in a contact list (department tree, VIP, personal contacts, search results).
 */
public class ContactPeople implements IContact {
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor; there is no setter, so the type a person was created with never
     * changes.
     */
    private ContactType contactType;
    // local row id
    private int id;
    private int person_id;
    private String person_name;
    private String mobile_number;
    private String preferred_mobile;
    private String pinyin;
    private String short_pinyin;
    private int role_code;
    private String avatar_url;
    private String dept_name;
    private String dept_code;
    // id of the person's department
    private int parentDeptID;
    private String email;
    private String work_number;
    // comma-separated phone numbers to call
    private String call_phones;
    private String login_name;
    // further mail addresses, comma-separated
    private String email_exts;

    public ContactPeople(ContactType contactType) {
        this.contactType = contactType;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    /**
     * Takes the raw value: a path such as "/a/b.png" stays relative here, and the host is added
     * only when getAvatar_url reads it.
     */
    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public int getParentDeptID() {
        return parentDeptID;
    }

    public void setParentDeptID(int parentDeptID) {
        this.parentDeptID = parentDeptID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWork_number() {
        return work_number;
    }

    public void setWork_number(String work_number) {
        this.work_number = work_number;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public void setEmail_exts(String email_exts) {
        this.email_exts = email_exts;
    }

    /**
     * The avatar as an image loader can use it: a server-relative path ("/...") gets the server
     * host in front, anything else is returned as stored.
     */
    public String getAvatar_url() {
        // Only a leading "/" counts as relative: with server host H, "/a/b.png" gives H +
        // "/a/b.png", while "" or a full address passes through and null stays null.
        if (avatar_url != null && avatar_url.startsWith("/")) {
            // The configuration is read on every call, so a changed server host shows up at once
            // in later results without touching the stored value.
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
        return avatar_url;
    }

    /** The avatar as stored, without the server host. */
    public String getAvatar_urlForDB() {
        // Returns the field untouched, so a value read here and passed back to setAvatar_url
        // round-trips without gaining a host.
        return avatar_url;
    }
}

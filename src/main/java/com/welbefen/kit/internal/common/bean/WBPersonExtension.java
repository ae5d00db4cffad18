/*
 * Serializable holder for one person's detail: name and login, phone numbers, pinyin and short
 * pinyin, role, department, emails, two avatar paths, activation and action flags, and a list of
 * UserDetailShow rows. Most members are plain getters and setters. The avatar getters are the
 * exception: each puts the host from MXKit's kit configuration in front of a path that starts with
 * "/", and that host is looked up on every call. getAvatar_urlForDB gives back the small avatar
 * exactly as stored, but the large avatar has no getter that returns it unchanged.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.MXKit;
import java.io.Serializable;
import java.util.List;

/**
 * A person's detail (the contact detail pages), with the rows the page shows.
 */
public class WBPersonExtension implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String login_name;
    // mobile number
    private String cellvoice1;
    private String preferred_mobile;
    // work number
    private String workvoice;
    /**
     * Kept as one text value, and this class neither splits nor checks it.
     */
    private String call_phones;
    private String pinyin;
    private String short_pinyin;
    private int role_code;
    private String department;
    private String email;
    private String email_exts;
    private String avatar_url;
    /**
     * Read only through getLargeAvatar_url, which adds the server host in front of a value
     * beginning with "/".
     */
    private String largeAvatar_url;
    // false for a person who never activated the account
    private boolean actived;
    private boolean enable_actions;
    /**
     * Null until setUserShow runs. The getter returns the same list reference that was set, so
     * callers must check for null before they iterate.
     */
    private List<UserDetailShow> userShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getCellvoice1() {
        return cellvoice1;
    }

    public void setCellvoice1(String cellvoice1) {
        this.cellvoice1 = cellvoice1;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public String getWorkvoice() {
        return workvoice;
    }

    public void setWorkvoice(String workvoice) {
        this.workvoice = workvoice;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public void setEmail_exts(String email_exts) {
        this.email_exts = email_exts;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setLargeAvatar_url(String largeAvatar_url) {
        this.largeAvatar_url = largeAvatar_url;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public boolean isEnable_actions() {
        return enable_actions;
    }

    public void setEnable_actions(boolean enable_actions) {
        this.enable_actions = enable_actions;
    }

    public List<UserDetailShow> getUserShow() {
        return userShow;
    }

    public void setUserShow(List<UserDetailShow> userShow) {
        this.userShow = userShow;
    }

    /**
     * The avatar as an image loader can use it: a server-relative path ("/...") gets the server
     * host in front, anything else is returned as stored.
     */
    public String getAvatar_url() {
        if (avatar_url != null && avatar_url.startsWith("/")) {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
        return avatar_url;
    }

    /** The avatar as stored, without the server host. */
    public String getAvatar_urlForDB() {
        // Writing this value keeps the path relative. If the prefixed form were stored instead, it
        // would no longer start with "/", so later reads would not re-prefix it if the host
        // changed.
        return avatar_url;
    }

    /** The large avatar, with the server host in front of a server-relative path. */
    public String getLargeAvatar_url() {
        // Same rule as getAvatar_url: a null value, or one that doesn't start with "/", comes back
        // unchanged.
        if (largeAvatar_url != null && largeAvatar_url.startsWith("/")) {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + largeAvatar_url;
        }
        return largeAvatar_url;
    }
}

package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import java.io.Serializable;

/**
 * A person picked or listed by the kit (contact selection results, server person lists).
 */
public class WBPersonPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String avatar_url;
    private String email;
    private String login_name;
    private int dept_id;
    private String dept_code;
    private String dept_name;
    private String pinyin;
    private String short_pinyin;
    private int role_code;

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

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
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
     * Fills this person from a server person object (id, name, avatar_url, email, login_name,
     * dept_id, dept_code, dept_name, pinyin, short_pinyin) and returns it.
     */
    public WBPersonPO mapToBean(JSONObject json) {
        id = json.getIntValue("id");
        name = json.getString("name");
        avatar_url = json.getString("avatar_url");
        email = json.getString("email");
        login_name = json.getString("login_name");
        dept_id = json.getIntValue("dept_id");
        dept_code = json.getString("dept_code");
        dept_name = json.getString("dept_name");
        pinyin = json.getString("pinyin");
        short_pinyin = json.getString("short_pinyin");
        return this;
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
        return avatar_url;
    }
}

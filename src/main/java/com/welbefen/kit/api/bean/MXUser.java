/*
 * Plain profile holder. MXInternalService.personInfo fills all eight fields from one looked-up
 * person record, and its JSON variant carries the same values under snake_case keys.
 */
package com.welbefen.kit.api.bean;

/**
 * A user picked or looked up through MXAPI.
 */
public class MXUser {
    /**
     * The numeric user id; written as a digit string, it can be passed back into lookups that
     * treat digits-only keys as ids.
     */
    private int id;
    private String email;
    private String name;
    private String loginName;
    private String avatarUrl;
    /**
     * The department's id, code and name are copied separately, so any of them may be left unset
     * (0 or null) on its own.
     */
    private int dept_id;
    private String dept_code;
    private String dept_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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
}

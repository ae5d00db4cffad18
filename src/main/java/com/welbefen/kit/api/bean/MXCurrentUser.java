/*
 * Value holder filled by MXInternalService.getCurrentUser. Login name and email come from the
 * account; name and avatar come from the account's current identity, so those two follow an
 * identity switch.
 */
package com.welbefen.kit.api.bean;

/**
 * The logged-in user as MXAPI.currentUser() reports it.
 */
public class MXCurrentUser {
    private String loginName;
    private String name;
    private String avatarUrl;
    private String email;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

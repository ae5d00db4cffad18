package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * OAuth2 token of the logged-in account. PreferenceDatabase stores it as fastjson text
 * (JSON.toJSONString, through the getters) and rebuilds it with convert.
 */
public class UserToken implements Serializable {
    private static final long serialVersionUID = 1L;

    private String access_token;
    private String token_type;
    private long expires_in;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * Fills this token from the JSON text written by PreferenceDatabase.saveUserToken. Text that
     * is not a JSON object leaves the fields unset.
     */
    public void convert(String json) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(json);
        } catch (Exception e) {
            return;
        }
        if (obj == null) {
            return;
        }
        access_token = obj.getString("access_token");
        token_type = obj.getString("token_type");
        expires_in = obj.getLongValue("expires_in");
        refresh_token = obj.getString("refresh_token");
    }
}

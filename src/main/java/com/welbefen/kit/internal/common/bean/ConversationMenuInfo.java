/*
 * Serializable holder for one menu entry. It carries both the OCU fields (ocuId,
 * followed_by_current) and an optional AppInfo, and its accessors store values unchecked.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import java.io.Serializable;

/**
 * An entry of the conversation list's menu: an OCU (UserBeanParser.parseConversationMenuInfo)
 * or an app shown in the flipper (ChatManager.getConversationMenuInfoList).
 */
public class ConversationMenuInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id is an int that reads 0 until set.
     */
    private int id;
    private String name;
    private String avatar_url;
    private boolean followed_by_current;
    /**
     * Nothing here ties type to which of ocuId or appInfo is filled, so a reader has to check for
     * null rather than rely on type alone.
     */
    private String type;
    private String ocuId;
    /**
     * Not transient, so appInfo must itself be serializable for the whole entry to serialize.
     */
    private AppInfo appInfo;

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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

}

/*
 * Serializable so an instance can be put into an Intent extra and read back whole on the receiving
 * screen.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * An app of the app center as handed to launchers, plugins and the host. Travels in intents.
 */
public class MXAppInfo implements Serializable {
    /**
     * Kept fixed so that compatible field changes do not by themselves make serialized instances
     * unreadable; change it only for an incompatible layout.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String appID;
    private String name;
    private String avatarUrl;
    private int chatDisplayOrder;

    public void setId(int id) {
        this.id = id;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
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

    public int getChatDisplayOrder() {
        return chatDisplayOrder;
    }

    public void setChatDisplayOrder(int chatDisplayOrder) {
        this.chatDisplayOrder = chatDisplayOrder;
    }
}

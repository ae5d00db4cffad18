/*
 * Value holder the host fills through setters. Every field has a matching getter, and no value is
 * checked or defaulted beyond Java's own zero, false and null.
 */
package com.welbefen.kit.api.bean;

/**
 * Describes a host-defined conversation row for ChatManager.createOrUpdateCustomConversation. The
 * unique key identifies the row; a current user id of 0 or below means the logged-in user.
 */
public class CustomConversationCreater {
    /**
     * The default 0 falls into the "0 or below" case, so a creator whose id is never set speaks
     * for the logged-in user.
     */
    private int currentUserID;
    /**
     * Left null unless set; two creators with the same key describe the same row.
     */
    private String uniqueKey;
    private String name;
    private String avatar;
    private String lastMessage;
    /**
     * Unset means 0, the epoch itself.
     */
    private long lastMessageTime;
    private int displayOrder;
    private boolean notify;
    private int unreadCount;

    public int getCurrentUserID() {
        return currentUserID;
    }

    public void setCurrentUserID(int currentUserID) {
        this.currentUserID = currentUserID;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}

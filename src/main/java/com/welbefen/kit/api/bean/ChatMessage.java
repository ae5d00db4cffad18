package com.welbefen.kit.api.bean;

/**
 * A chat message announced to the host's chat notification listener.
 */
public class ChatMessage {
    private int chatID;
    private long createdTime;
    private String name;

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * The conversation's display name, used as the notification title.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

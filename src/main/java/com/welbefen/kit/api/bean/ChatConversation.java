/*
 * Mutable holder for one chat-list row, filled field by field through setters. Nothing is checked
 * or derived, so the defaults (0, false, null) stand for any field whose setter is not called.
 */
package com.welbefen.kit.api.bean;

/**
 * A conversation of the chat list as the kit shows it to the host: update_at is already formatted
 * for display, and ocuID is set only for public-account conversations.
 */
public class ChatConversation {
    private int id;
    private int chatID;
    private boolean multiUser;
    /**
     * The draft flag and draftText are set separately, and nothing here keeps them in step.
     */
    private boolean draft;
    private int display_order;
    private boolean top;
    private String avatar_url;
    private String draftText;
    private String last_msg_text;
    private String last_msg_att_catalog;
    private String last_msg_article_title;
    /**
     * A plain int; nothing here keeps it from going negative.
     */
    private int unread_messages_count;
    private boolean notify;
    /**
     * Holds display text rather than a timestamp, so it cannot be compared or sorted as time.
     */
    private String update_at;
    /**
     * Left null, the default, for any conversation that is not a public account.
     */
    private String ocuID;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

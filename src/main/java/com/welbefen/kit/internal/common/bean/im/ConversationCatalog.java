/*
 * Holds a catalog row that groups several OCU conversations under one entry of the conversation
 * list: its id, name, avatar and notify flag. Unlike Conversation's text flag, notify here is a
 * real boolean, so it defaults to false when never set instead of reading as on.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A catalog folding several OCU conversations into one row of the conversation list.
 */
public class ConversationCatalog implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String avatar_url;
    private boolean notify;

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

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

}

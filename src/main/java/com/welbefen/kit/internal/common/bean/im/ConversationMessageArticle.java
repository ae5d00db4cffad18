/*
 * Serializable bean carrying the fields of one article, with a plain getter and setter per field
 * and no checks, so strings stay null and the secret flag stays false until set.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * One article of a rich-content or notification message (the articles_json array).
 */
public class ConversationMessageArticle implements Serializable {
    /**
     * Set explicitly so serialized articles still deserialize after compatible edits to the class;
     * changing it makes earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String pic_url;
    private String action_label;
    /**
     * A primitive, so an article whose flag was never set reads as not secret.
     */
    private boolean secret;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getAction_label() {
        return action_label;
    }

    public void setAction_label(String action_label) {
        this.action_label = action_label;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

}

/*
 * Holds the link a graph conversation is about: title, image, page URL, app URL and description.
 * Conversation.convertGraphInfo builds it from graph_json through fastjson, which fills these
 * fields through their setters, so JSON keys named title, image, url, app_url and description map
 * onto them. The bean does no checks of its own, so a key missing from the JSON leaves its field
 * null.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A link a graph conversation is about (Chat.createGraph); kept as JSON in the conversation's
 * graph_json column.
 */
public class ConversationGraph implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String image;
    private String url;
    private String app_url;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}

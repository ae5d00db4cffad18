/*
 * Serializable holder for a link attached to a post: title, description, thumbnail, web url,
 * app_url, and a source id and type. Every member is a plain getter or setter, and nothing is
 * defaulted, so each field stays null until it is set.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A link shared in a post.
 */
public class GraphAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Unlike the person and app beans, no server host is added here; the thumbnail URL is returned
     * exactly as stored.
     */
    private String thumbnail_url;
    private String url;
    private String app_url;
    private String description;
    /**
     * source_id is text, not a number, and both source fields are stored exactly as given.
     */
    private String source_id;
    private String source_type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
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

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

}

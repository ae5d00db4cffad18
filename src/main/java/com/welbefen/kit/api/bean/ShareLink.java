package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A link shared into a chat or the work circle. Travels in intents. source_id and source_type name
 * the item the link was made from (e.g. a circle message), when there is one.
 */
public class ShareLink implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String appUrl;
    private String desc;
    private String thumbnail;
    private String source_id;
    private String source_type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

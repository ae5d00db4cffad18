/*
 * Serializable holder for one collected item's file details, filled and read through plain
 * accessors with no checks; unset fields keep Java defaults.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A favourite (collected) item of the user, as listed by COLLECTION_LIST.
 */
public class CollectionObject implements Serializable {
    /**
     * A fixed serialization id; changing the field set carelessly can break reading objects that
     * were serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    private String file_name;
    private String content_type;
    // milliseconds, as text
    private String created_at;
    private String download_url;
    private String thumbnail_url;
    private String owa_url;
    /**
     * file_size is a long and sender_id an int; both read 0 when never set, which cannot be told
     * apart from a real zero.
     */
    private long file_size;
    private int sender_id;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    /**
     * Returns the text as stored, possibly null; callers that need a time value must parse it
     * themselves.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

}

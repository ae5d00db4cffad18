/*
 * Serializable description of a downloadable server file, plus two runtime-only fields: the
 * download listener and the download status. Only the descriptive fields survive serialization.
 * Listener and status are transient and have to be set again after an instance is restored.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.DownloadListener;
import com.welbefen.kit.internal.common.util.FileStatus;
import java.io.Serializable;

/**
 * A server file to download (chat or collection attachment, app package), with the listener told
 * about its download and its current download state.
 */
public class FilePO implements Serializable {
    /**
     * A fixed id keeps existing serialized forms readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String download_url;
    private String thumbnail_url;
    // server-relative preview page
    private String owa_url;
    private String content_type;
    private String catalog;
    private String created_at;
    private int creator_id;
    private long size;
    /**
     * download_at is a plain long, 0 until set; this class does not record any time itself.
     */
    private long download_at;
    /**
     * Transient, so a deserialized FilePO has a null listener; code that notifies it must check
     * for null or attach a listener again.
     */
    private transient DownloadListener listener;
    /**
     * Transient like listener; after deserialization status is null, not any FileStatus value.
     */
    private transient FileStatus status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownload_at() {
        return download_at;
    }

    public void setDownload_at(long download_at) {
        this.download_at = download_at;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no status was set, so callers comparing against FileStatus values should
     * handle that case first.
     */
    public FileStatus getStatus() {
        return status;
    }

    public void setStatus(FileStatus status) {
        this.status = status;
    }

}

/*
 * Describes a file attached to a post: its MIME type, name, download and thumbnail URLs and size,
 * all held exactly as set. getFileType derives the kind of file from content_type alone by its
 * prefix, so the name or URLs never change the result.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.util.FileType;
import java.io.Serializable;

/**
 * A file attached to a post.
 */
public class WBNormalMessageAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content_type;
    private String name;
    private String download_url;
    private String thumbnail_url;
    private long size;

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The kind of file, from its MIME type. */
    public FileType getFileType() {
        // A null content type falls through to OTHER rather than failing.
        if (content_type != null) {
            // The prefix checks are case-sensitive: "image/png" gives IMAGE, while "Image/PNG" or
            // "application/pdf" both end at OTHER.
            if (content_type.startsWith("image/")) {
                return FileType.IMAGE;
            } else if (content_type.startsWith("audio/")) {
                return FileType.AUDIO;
            } else if (content_type.startsWith("video/")) {
                return FileType.VIDEO;
            }
        }
        return FileType.OTHER;
    }
}

/*
 * Serializable wrapper for a post's plain text, whose single field stays null until setPlain is
 * called.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * The text of a post.
 */
public class MessageBodyPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String plain;

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

}

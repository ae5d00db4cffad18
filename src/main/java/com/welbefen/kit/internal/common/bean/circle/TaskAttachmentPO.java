/*
 * Carries only the title of a mini-task post; the bean is serializable and its setter stores any
 * value, null included, as given.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A mini-task post.
 */
public class TaskAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

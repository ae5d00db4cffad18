/*
 * Holds one topic a thread is filed under, with an int id and a name; ThreadPO keeps a list of
 * these, and the setters store values unchecked.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A topic (#tag) a thread is filed under.
 */
public class TopicAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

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

}

package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * Counters of a thread; updates counts the first post and its replies.
 */
public class ThreadStatsPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int updates;

    public int getUpdates() {
        return updates;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }

}

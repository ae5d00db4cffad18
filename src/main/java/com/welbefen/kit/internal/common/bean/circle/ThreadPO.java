/*
 * Holds the thread a post belongs to: its id, the topics it is filed under and its counters, all
 * serializable and set through plain setters.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;
import java.util.List;

/**
 * The thread a post belongs to.
 */
public class ThreadPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private List<TopicAttachmentPO> topics;
    /**
     * Starts as a fresh ThreadStatsPO, so getStats returns an object before any setter runs;
     * topics, by contrast, stays null until setTopics is called.
     */
    private ThreadStatsPO stats = new ThreadStatsPO();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<TopicAttachmentPO> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicAttachmentPO> topics) {
        this.topics = topics;
    }

    public ThreadStatsPO getStats() {
        return stats;
    }

    public void setStats(ThreadStatsPO stats) {
        this.stats = stats;
    }

}

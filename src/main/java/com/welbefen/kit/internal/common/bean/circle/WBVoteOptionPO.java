/*
 * Holds one option of a poll: its index, its name and how many users chose it. WBVoteAttachmentPO
 * keeps these in its options list, and the values are stored as given, with no check that index or
 * users_count is non-negative.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * One option of a poll.
 */
public class WBVoteOptionPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private String name;
    private int users_count;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUsers_count() {
        return users_count;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }

}

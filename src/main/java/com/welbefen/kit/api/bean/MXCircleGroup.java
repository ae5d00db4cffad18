/*
 * Plain pairing of a group's numeric id and its name, set and read through accessors with no
 * checks.
 */
package com.welbefen.kit.api.bean;

/**
 * A work-circle group the current user has joined.
 */
public class MXCircleGroup {
    private int groupId;
    private String name;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

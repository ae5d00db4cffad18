/*
 * Serializable holder for one group's details; accessors store and return values unchanged, and
 * unset fields keep Java defaults.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A work-circle group the identity has joined (UserBeanParser fills it from joined_groups).
 */
public class GroupPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * Stored as publicGroup because public is a Java keyword; its accessors are isPublic and
     * setPublic.
     */
    private boolean publicGroup;
    /**
     * The counts are ints that default to 0; nothing here updates them when members or updates
     * change.
     */
    private int updates_count;
    private int members_count;
    /**
     * api_url, avatar_url and web_url are returned exactly as stored, with no server host added
     * the way UserIdentity.getAvatar_url adds one.
     */
    private String api_url;
    private String avatar_url;
    private String web_url;
    private boolean admin;
    /**
     * type and group_type are two separate strings; nothing here keeps them consistent.
     */
    private String type;
    /**
     * admin, main and free_leave are independent booleans, false until set.
     */
    private boolean main;
    /**
     * has_joined is text, not a boolean, so a check has to compare strings; it is null until set.
     */
    private String has_joined;
    private boolean free_leave;
    private String group_type;
    /**
     * category_id reads 0 when no category was set.
     */
    private int category_id;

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

    public boolean isPublic() {
        return publicGroup;
    }

    public void setPublic(boolean publicGroup) {
        this.publicGroup = publicGroup;
    }

    public int getUpdates_count() {
        return updates_count;
    }

    public void setUpdates_count(int updates_count) {
        this.updates_count = updates_count;
    }

    public int getMembers_count() {
        return members_count;
    }

    public void setMembers_count(int members_count) {
        this.members_count = members_count;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getHas_joined() {
        return has_joined;
    }

    public void setHas_joined(String has_joined) {
        this.has_joined = has_joined;
    }

    public boolean isFree_leave() {
        return free_leave;
    }

    public void setFree_leave(boolean free_leave) {
        this.free_leave = free_leave;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

}

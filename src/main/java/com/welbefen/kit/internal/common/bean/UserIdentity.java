/*
 * Serializable holder for the account's user in one network. UserAccount.addUserIdentify files
 * each identity under String.valueOf(network_id) and uses home_user to choose the current and main
 * identity. The avatar is stored as given and read two ways: getAvatar_url puts the configured
 * server host in front of server-relative paths for display, while getAvatar_urlForDB returns the
 * raw value for storage.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.MXKit;
import java.io.Serializable;
import java.util.List;

/**
 * The account's user in one network (UserBeanParser.parseIdentity).
 */
public class UserIdentity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * network_id is the key UserAccount uses, e.g. network 7 is stored under "7"; two identities
     * with the same network_id replace each other there.
     */
    private int network_id;
    private String network_name;
    private boolean external_network;
    /**
     * Raw value, possibly server-relative; read it with getAvatar_url for display, or with
     * getAvatar_urlForDB to store it unchanged.
     */
    private String avatar_url;
    private boolean admin;
    private String type;
    /**
     * When true, UserAccount.addUserIdentify makes this identity the current and main one, even
     * over an identity added earlier.
     */
    private boolean home_user;
    private int following_feed_unseen_count;
    private int dept_id;
    private String dept_code;
    private String dept_name;
    private String area_code;
    /**
     * The three lists are null until set and are returned as the same list objects, not copies.
     */
    private List<UserGroupCategory> displayGroupCategories;
    private List<String> displayGroups;
    private List<String> joined_groups;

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

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public void setNetwork_name(String network_name) {
        this.network_name = network_name;
    }

    public boolean isExternal_network() {
        return external_network;
    }

    public void setExternal_network(boolean external_network) {
        this.external_network = external_network;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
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

    public boolean isHome_user() {
        return home_user;
    }

    public void setHome_user(boolean home_user) {
        this.home_user = home_user;
    }

    public int getFollowing_feed_unseen_count() {
        return following_feed_unseen_count;
    }

    public void setFollowing_feed_unseen_count(int following_feed_unseen_count) {
        this.following_feed_unseen_count = following_feed_unseen_count;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public List<UserGroupCategory> getDisplayGroupCategories() {
        return displayGroupCategories;
    }

    public void setDisplayGroupCategories(List<UserGroupCategory> displayGroupCategories) {
        this.displayGroupCategories = displayGroupCategories;
    }

    public List<String> getDisplayGroups() {
        return displayGroups;
    }

    public void setDisplayGroups(List<String> displayGroups) {
        this.displayGroups = displayGroups;
    }

    public List<String> getJoined_groups() {
        return joined_groups;
    }

    public void setJoined_groups(List<String> joined_groups) {
        this.joined_groups = joined_groups;
    }

    /**
     * The avatar as an image loader can use it: a server-relative path ("/...") gets the server
     * host in front, anything else is returned as stored.
     */
    public String getAvatar_url() {
        // Only a leading "/" marks a relative path: with server host H, "/a/1.png" becomes H +
        // "/a/1.png", while a full URL or null comes back unchanged.
        if (avatar_url != null && avatar_url.startsWith("/")) {
            // Plain concatenation, with no slash added or removed between the host and the path.
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
        return avatar_url;
    }

    /** The avatar as stored, without the server host. */
    public String getAvatar_urlForDB() {
        // Returns the field untouched, so a value read here and set back reads the same.
        return avatar_url;
    }
}

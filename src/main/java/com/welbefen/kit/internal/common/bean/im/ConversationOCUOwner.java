/*
 * Serializable bean for the public person behind an OCU as one user sees it, with plain accessors
 * for every field except the avatar. The avatar is stored raw and read in two ways: getAvatar_url
 * prefixes a server-relative path with the configured server host for display, while
 * getAvatar_urlForDB returns the raw value. Writing back through getAvatar_urlForDB keeps the
 * stored value relative, so it follows any later change of the server host.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.welbefen.kit.MXKit;

import java.io.Serializable;

/**
 * The public person behind an OCU as seen by one user (DBStoreHelper's OCU table).
 */
public class ConversationOCUOwner implements Serializable {
    /**
     * Set explicitly so serialized owners still deserialize after compatible edits to the class;
     * changing it makes earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int public_person_id;
    private String person_name;
    /**
     * Kept exactly as set and may be a server-relative path; only getAvatar_url adds the host.
     */
    private String avatar_url;
    private int role_code;
    private int current_user_id;
    private String signature;
    // id of the OCU (ConversationOcuInfo.getId) as text; stored in the ocu_json column
    private String ocuID;
    private String ocuType;
    /**
     * A primitive, so an owner whose flag was never set reads as not followed.
     */
    private boolean followed_by_current;
    private String displayOrder;
    private int top_display_order;
    private int catalog_id;
    private boolean catalog_notify;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPublic_person_id() {
        return public_person_id;
    }

    public void setPublic_person_id(int public_person_id) {
        this.public_person_id = public_person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    /**
     * Stores the value unchanged; the host is added only at read time in getAvatar_url.
     */
    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOcuID() {
        return ocuID;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public String getOcuType() {
        return ocuType;
    }

    public void setOcuType(String ocuType) {
        this.ocuType = ocuType;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getTop_display_order() {
        return top_display_order;
    }

    public void setTop_display_order(int top_display_order) {
        this.top_display_order = top_display_order;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public boolean isCatalog_notify() {
        return catalog_notify;
    }

    public void setCatalog_notify(boolean catalog_notify) {
        this.catalog_notify = catalog_notify;
    }

    /**
     * The avatar as an image loader can use it: a server-relative path ("/...") gets the server
     * host in front, anything else is returned as stored.
     */
    public String getAvatar_url() {
        // Example: with server host H and stored "/a.png" the result is H followed by "/a.png";
        // null and values not starting with a slash come back as stored.
        if (avatar_url != null && avatar_url.startsWith("/")) {
            // Reads the host from the MXKit singleton on every call, so a changed server
            // configuration applies at the next read without touching the stored value.
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
        return avatar_url;
    }

    /** The avatar as stored, without the server host. */
    public String getAvatar_urlForDB() {
        // Use this instead of getAvatar_url when persisting, so no host gets frozen into the
        // stored value.
        return avatar_url;
    }
}

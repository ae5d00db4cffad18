/*
 * Serializable record for one app-center entry. It holds local and server ids, the app's type and
 * launch data (launcher, package, url), display data (name, description, icon), install and
 * upgrade details, the owning network and user, grid order, and a placeholder flag. Only the icon
 * changes on read. getAvatar_url puts the MXKit server host in front of a server-relative path,
 * while getAvatarUrlForCopy returns the stored value, so copying between beans does not fix the
 * host into the copy.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import com.welbefen.kit.MXKit;
import java.io.Serializable;

/**
 * An app of the app center (APPSTORE_APPS_MINE entry, row of the appstore_app_list table).
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // local row id
    private int id;
    // the server's id of the app
    private int oid;
    private String app_id;
    // 1 android package, 2 web, 3 plugin
    private int type;
    private String android_launcher;
    private String description;
    private String avatar_url;
    /**
     * The getter is named isIs_default_install, so accessor-based JSON mapping derives the
     * property name is_default_install, the same as the field.
     */
    private boolean is_default_install;
    private String name;
    private int network_id;
    private String package_name;
    private String upgrade_info_url;
    private String url;
    private int current_user_id;
    private boolean show_in_flipper;
    /**
     * The version is kept twice, as text here and as an int in version_code. This class does not
     * keep the two consistent.
     */
    private String version;
    private int version_code;
    private int app_order;
    // an empty cell filling the app grid
    private boolean placeHolder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * There is no plain getter for this setter. The stored raw value is read back either prefixed
     * through getAvatar_url or unchanged through getAvatarUrlForCopy.
     */
    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isIs_default_install() {
        return is_default_install;
    }

    public void setIs_default_install(boolean is_default_install) {
        this.is_default_install = is_default_install;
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

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public boolean isShow_in_flipper() {
        return show_in_flipper;
    }

    public void setShow_in_flipper(boolean show_in_flipper) {
        this.show_in_flipper = show_in_flipper;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public int getApp_order() {
        return app_order;
    }

    public void setApp_order(int app_order) {
        this.app_order = app_order;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    /**
     * The icon as an image loader can use it: a server-relative path ("/...") gets the server
     * host in front, anything else is returned as stored.
     */
    public String getAvatar_url() {
        // The null check comes first, so an unset icon returns null. Only a leading "/" triggers
        // the prefix, so an absolute URL or any other value is returned as it is.
        if (avatar_url != null && avatar_url.startsWith("/")) {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
        return avatar_url;
    }

    /** The icon as stored, for copying into another bean. */
    public String getAvatarUrlForCopy() {
        // Copying through getAvatar_url instead would store the host-prefixed text. A later read
        // would not re-prefix it, because it no longer starts with "/", so the copy would keep the
        // old host.
        return avatar_url;
    }
}

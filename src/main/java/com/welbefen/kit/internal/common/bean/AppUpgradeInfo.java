/*
 * Plain serializable holder for one app's upgrade details; getters and setters store and return
 * values without checks or conversion, and unset fields keep Java defaults (null, false, 0).
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * What the server says about a newer version of an app (AppStoreService fills it).
 */
public class AppUpgradeInfo implements Serializable {
    /**
     * A fixed id keeps serialized instances readable across builds as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String app_id;
    private String app_name;
    private String description;
    // MD5 hex of the full package
    private String fingerprint;
    /**
     * The two flags are independent here: nothing makes mandatoryUpgrade imply needUpgrade, so
     * callers have to read both.
     */
    private boolean mandatoryUpgrade;
    private boolean needUpgrade;
    /**
     * size and smart_size are separate plain longs; nothing ties one to the other or checks that
     * either is positive.
     */
    private long size;
    // true when a patch (smart_url) is offered
    private boolean smartUpgrade;
    private long smart_size;
    private String smart_url;
    /**
     * updateTime is kept as text; this class does no date parsing.
     */
    private String updateTime;
    private String upgrade_url;
    /**
     * version (text) and version_code (int) are stored side by side, with nothing here keeping
     * them in step.
     */
    private String version;
    private int version_code;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public boolean isMandatoryUpgrade() {
        return mandatoryUpgrade;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        this.mandatoryUpgrade = mandatoryUpgrade;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSmartUpgrade() {
        return smartUpgrade;
    }

    public void setSmartUpgrade(boolean smartUpgrade) {
        this.smartUpgrade = smartUpgrade;
    }

    public long getSmart_size() {
        return smart_size;
    }

    public void setSmart_size(long smart_size) {
        this.smart_size = smart_size;
    }

    public String getSmart_url() {
        return smart_url;
    }

    public void setSmart_url(String smart_url) {
        this.smart_url = smart_url;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }

    public void setUpgrade_url(String upgrade_url) {
        this.upgrade_url = upgrade_url;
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

}

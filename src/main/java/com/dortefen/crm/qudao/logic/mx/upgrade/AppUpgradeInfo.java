package com.dortefen.crm.qudao.logic.mx.upgrade;

/**
 * What the server says about a newer version of this app (UpgradeService.checkUpgrade). The
 * fields and their JSON names are those of the kit's bean, so the host and the kit share one
 * definition: needUpgrade, upgrade_url, smartUpgrade, smart_url, smart_size, app_name,
 * version_code, version, fingerprint (MD5 of the full APK), mandatoryUpgrade, description,
 * updateTime, size.
 */
public class AppUpgradeInfo extends com.welbefen.kit.internal.common.bean.AppUpgradeInfo {
    private static final long serialVersionUID = 1L;
}

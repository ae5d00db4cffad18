package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXAppInfo;

/**
 * Outcome of launching an app: besides loading, success and failure, the app may first need to be
 * installed or upgraded.
 */
public interface AppLaunchCallback extends MXApiCallback {
    void onAppNeedInstall(MXAppInfo app);

    void onAppNeedUpgrade(MXAppInfo app);
}

/*
 * Base type for plugins: uninstall and both start variants do nothing unless a subclass overrides
 * them.
 */
package com.welbefen.kit.plugin.android;

import android.content.Context;

import com.welbefen.kit.api.bean.MXAppInfo;

public abstract class MXPlugin {

    public void uninstall(Context context, MXAppInfo appInfo) {
    }

    public void start(Context context, MXAppInfo appInfo, String appName) {
    }

    public void start(Context context, MXAppInfo appInfo, String data, String appName) {
    }
}

package com.welbefen.kit;

import android.content.Context;

import java.io.File;

/**
 * Sets up the kit log. With debug enabled (AppPreferenceFlags, the JS MXSetting.setLogEnable
 * switch) Logger also writes to <cacheRoot>/log/mxkit.log; otherwise only to logcat.
 */
public class LogConfigurator {

    public static final String LOG_FILE_NAME = "mxkit.log";

    public static void configure() {
        Context context = AppEnvironment.getContext();
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (context == null || config == null || config.getCacheRoot() == null
                || !AppPreferenceFlags.isDebugEnabled(context)) {
            Logger.setLogFile(null);
            return;
        }
        Logger.setLogFile(new File(config.getCacheRoot() + File.separator + "log", LOG_FILE_NAME));
    }
}

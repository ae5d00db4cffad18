package com.welbefen.kit;

import android.content.Context;

import java.io.File;

/**
 * Sets up the kit log: Logger writes to logcat and, while debug is enabled (AppPreferenceFlags,
 * the JS MXSetting.setLogEnable switch, read at each line), also to <cacheRoot>/log/mxkit.log.
 */
public class LogConfigurator {

    public static final String LOG_FILE_NAME = "mxkit.log";

    public static void configure() {
        Context context = AppEnvironment.getContext();
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (context == null || config == null || config.getCacheRoot() == null) {
            Logger.setLogFile(null);
            return;
        }
        Logger.setLogFile(new File(config.getCacheRoot() + File.separator + "log", LOG_FILE_NAME));
    }
}

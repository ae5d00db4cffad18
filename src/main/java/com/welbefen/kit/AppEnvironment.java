package com.welbefen.kit;

import android.content.Context;

/**
 * Holds the application context for the kit's static helpers (LocalCache, AppUtils, Logger...),
 * which are called without a context. MXKit.init sets it first, in every process of the app.
 */
public class AppEnvironment {

    private static Context appContext;

    public static void initEnvironment(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Null until initEnvironment has run.
     */
    public static Context getContext() {
        return appContext;
    }
}

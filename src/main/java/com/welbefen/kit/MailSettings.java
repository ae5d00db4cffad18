package com.welbefen.kit;

import android.content.Context;

/**
 * Progress of the mail account setup, kept in the SharedPreferences file "mx_mail_settings":
 * "setupDone" is cleared when a setup check starts; nothing sets it again.
 */
public class MailSettings {

    private static final String PREFERENCES = "mx_mail_settings";
    private static final String KEY_SETUP_DONE = "setupDone";

    public static boolean isSetupDone(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_SETUP_DONE, false);
    }

    public static void markSetupStarted(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_SETUP_DONE, false).commit();
    }
}

/*
 * Persists two boolean flags in a private SharedPreferences file, with one setter and one reader
 * per flag; each reader returns false until its matching setter has run.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App preference store for SDK.
 */
public class AppPreferenceFlags {
    /**
     * The file name and both keys are mutable statics, so reassigning one before a call sends that
     * call to a different file or entry. Readers and writers must therefore see the same values.
     */
    public static String                    preferenceName      = "MX_SHARED_PREFRENCE";

    public static String                    debugEnableKey      = "SHARED_PREFRENCE_DEBUG_ENABLE";

    public static String                    mailChatDataFixedKey      = "MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED";

    public static void setDebugEnabled(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, so the value is on disk by the time
        // the method returns.
        sp.edit().putBoolean(debugEnableKey, enable).commit();
    }

    public static void setMailChatDataFixed(Context context, boolean fix) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, context.MODE_PRIVATE);
        sp.edit().putBoolean(mailChatDataFixedKey, fix).commit();
    }


    public static boolean isDebugEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, context.MODE_PRIVATE);
        return sp.getBoolean(debugEnableKey, false);
    }

    public static boolean isMailChatDataFixed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, context.MODE_PRIVATE);
        return sp.getBoolean(mailChatDataFixedKey, false);
    }
}

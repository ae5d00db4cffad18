package com.welbefen.kit.mail;

import android.content.Context;

import com.welbefen.kit.AccountStore;

/**
 * Entry points of the kit's own mail app.
 */
public class MXMail {

    /**
     * The built-in mail app is used (instead of the system's mail handler) once a mail account is
     * set up on this device.
     */
    public static boolean isMailAppEnable(Context context) {
        return AccountStore.getInstance(context).getAccounts().length > 0;
    }

    /**
     * Called after an account was saved, to start the mail services the accounts need. This build
     * has no background mail service yet (the mail engine comes later), so there is nothing to
     * start.
     */
    public static void setServicesEnabled(Context context) {
    }
}

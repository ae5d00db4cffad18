package com.welbefen.kit.mail;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.mail.k9.service.MailService;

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
     * Called after an account was saved: with accounts set up, MailService checks them for new
     * mail and (re)opens their push connections; without any it is stopped.
     */
    public static void setServicesEnabled(Context context) {
        if (AccountStore.getInstance(context).getAccounts().length > 0) {
            MailService.checkMail(context);
            MailService.restartPush(context, null);
        } else {
            context.stopService(new Intent(context, MailService.class));
        }
    }
}

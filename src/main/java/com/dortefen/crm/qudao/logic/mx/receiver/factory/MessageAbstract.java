/*
 * Base for push notification types. The constructor keeps the context, one NotificationCompat
 * builder and the system NotificationManager, so subclasses only fill in and post a notification
 * in showMessage. Settings on the builder persist if an instance is reused.
 */
package com.dortefen.crm.qudao.logic.mx.receiver.factory;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public abstract class MessageAbstract {
    protected NotificationCompat.Builder builder;
    protected NotificationManager notificationManager;
    protected Context context;

    public MessageAbstract(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context);
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    public abstract void showMessage(String extra);
}

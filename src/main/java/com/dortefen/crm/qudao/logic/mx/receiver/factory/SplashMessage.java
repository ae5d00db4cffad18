/*
 * Builds a notification that opens SplashActivity and passes it the whole raw payload. It is used
 * when the app is not running or the line type is not "b". It uses the same time-based id scheme
 * as CRMMessage.
 */
package com.dortefen.crm.qudao.logic.mx.receiver.factory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.loading.activity.SplashActivity;

public class SplashMessage extends MessageAbstract {

    public SplashMessage(Context context) {
        super(context);
    }

    @Override
    public void showMessage(String message) {
        JSONObject data = JSON.parseObject(message);
        String content = data.getString("content");
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        //添加预置的push消息
        intent.putExtra("push.data", message);
        long currentTimeMillis = System.currentTimeMillis();
        // The millisecond time cast to int gives each notification its own request code and
        // notification id.
        PendingIntent pi = PendingIntent.getActivity(context, (int) currentTimeMillis, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (!TextUtils.isEmpty(content))
            builder.setTicker(content);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.drawable.wuba_logo_small);
        builder.setContentIntent(pi);
        builder.setContentText("点击查看");
        builder.setContentTitle(content);
        builder.setAutoCancel(true);
        notificationManager.notify((int) currentTimeMillis, builder.build());
    }
}

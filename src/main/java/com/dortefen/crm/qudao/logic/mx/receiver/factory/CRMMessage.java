/*
 * Builds a CRM reminder notification from a push JSON payload. It copies toOaName and type into an
 * intent for MessageCenterActivity, with lineType fixed to "b". It posts the notification with the
 * builder and manager from MessageAbstract. Then it asks the first open ClientTabActivity in the
 * application's activity list to reload its alert count.
 */
package com.dortefen.crm.qudao.logic.mx.receiver.factory;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.receiver.activity.MessageCenterActivity;

public class CRMMessage extends MessageAbstract{

    public CRMMessage(Context context) {
        super(context);
    }

    @Override
    public void showMessage(String message) {
        JSONObject data = JSON.parseObject(message);
        String toOaName = data.getString("toOaName");
        String content = data.getString("content");
        String type = data.getString("type");
        Intent intent = new Intent();
        intent.putExtra("type", type);// remind type
        intent.putExtra("userName", toOaName);// 接受者
        intent.putExtra("lineType", "b");// 线类型
        intent.setClass(context, MessageCenterActivity.class);
        long currentTimeMillis = System.currentTimeMillis();
        // The current time cast to int keeps only its low 32 bits and serves as both request code
        // and notification id. Pushes at different milliseconds therefore get separate
        // notifications and pending intents. FLAG_CANCEL_CURRENT cancels any earlier pending
        // intent that has the same code.
        PendingIntent pi = PendingIntent.getActivity(context, (int) currentTimeMillis, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The ticker is set only for non-empty content, while the title is set to content even
        // when it is null.
        if (!TextUtils.isEmpty(content))
            builder.setTicker(content);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.drawable.wuba_logo_small);
        builder.setContentIntent(pi);
        builder.setContentText("点击查看");
        builder.setContentTitle(content);
        builder.setAutoCancel(true);
        notificationManager.notify((int) currentTimeMillis, builder.build());
        notifyClientTab("b", type);    // 通知ClientTabActivity更新显示提醒数量
    }

    /**
     * 通知已打开的ClientTabActivity加载提醒数量
     */
    public void notifyClientTab(String lingType, String type) {
        // Only the first ClientTabActivity found is notified; the loop stops there.
        for (Activity activity : MisApplication.getInstance().getActivities()) {
            if (activity instanceof ClientTabActivity) {
                ((ClientTabActivity) activity).loadAlertCount(lingType, type);
                break;
            }
        }

    }


}

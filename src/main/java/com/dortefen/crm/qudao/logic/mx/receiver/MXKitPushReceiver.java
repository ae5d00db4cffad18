/*
 * Receives push broadcasts and reads the JSON payload from an extra when the action matches.
 * Messages whose toOaName differs from the username stored in preferences are dropped. If the
 * app's package is neither the top task nor among up to 20 running tasks, the factory gets a null
 * line type, which yields a SplashMessage. Otherwise only payloads that carry lineType are
 * dispatched, by that value. The context is kept in a field on each onReceive so the helpers can
 * use it.
 */
package com.dortefen.crm.qudao.logic.mx.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.logic.mx.receiver.factory.MessageFactory;

import java.util.List;

public class MXKitPushReceiver extends BroadcastReceiver {
    public static final String TAG = MXKitPushReceiver.class.getSimpleName();
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // 如果是属于通过推送的消息，会存在额外的key： outside_push_message_key
        if (intent.getAction().equals("com.welbefen.kit.outside.push.message")) {
            String data = intent.getStringExtra("outside_push_message_key");

            LogUtil.log("push.data", data);
            // 这里只要调度出去，由factory保证处理
            if (!TextUtils.isEmpty(data)) {
                handlePushMessage(data);
            }
        }
    }

    private void handlePushMessage(String data) {

        JSONObject datas = JSON.parseObject(data);

        if (isCurrentUser(datas.getString("toOaName"))) {
            //消息分发处理
            MessageFactory factory = new MessageFactory(context);
            // 当前应用不在最顶端且未在运行，发通知栏消息
            if (isAppOnTop() == false && isAppRunning() == false) {
                factory.createMessage(null).showMessage(data);
            } else {
                //  当前应用在运行，按线类型分发
                if (datas.containsKey("lineType")) {
                    factory.createMessage(datas.getString("lineType")).showMessage(data);
                }
            }
        }
    }

    /**
     * 判断应用是否在最顶端
     */
    private boolean isAppOnTop() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched, and its top activity's package decides the result.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        if (rti.size() > 0) {
            if ("com.dortefen.crm.qudao".equals(rti.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isAppRunning() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(20);
        int size = rti.size();
        // Walks the list from the last index down to 0; for example, a size of 3 checks indices 2,
        // 1 and 0.
        while (size-- > 0) {
            if ("com.dortefen.crm.qudao".equals(rti.get(size).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isCurrentUser(String userName) {
        // An empty or missing name never matches, so such a message is dropped even if the stored
        // username is also empty.
        return !TextUtils.isEmpty(userName) && userName.equals(PrefsUtil.getString("com.dortefen.crm.username"));
    }
}

package com.welbefen.kit.internal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.AppConstants;
import com.welbefen.kit.MXKit;

/**
 * Brings the push connection back: on the launch alarm MXKit sets after login
 * (com.welbefen.kit.push.service.launch.alarm) and on the launch broadcast
 * (com.welbefen.kit.push.service.launch) it starts and binds PushConnectService again.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (AppConstants.ACTION_PUSH_LAUNCH_ALARM.equals(action) || AppConstants.ACTION_PUSH_LAUNCH.equals(action)) {
            MXKit.getInstance().connectService(context.getApplicationContext());
        }
    }
}

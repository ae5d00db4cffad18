/*
 * Turns two broadcast actions from the map SDK into numeric error codes for a listener: the
 * permission-check action reports -1 and the network action reports 1. Other actions do nothing,
 * and so does either action when no listener is set.
 */
package com.dortefen.crm.qudao.unit.map.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 注册监听百度地图SDK返回的数据
 */
public class MapSDKReceiver extends BroadcastReceiver {

    /**
     * 错误回调接口
     */
    public interface ErrorListener {
        void onError(int errorCode);
    }

    private ErrorListener listener = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("permission check error")) {
            if (listener != null) {
                listener.onError(-1);
            }
        } else if (action.equals("network error")) {
            if (listener != null) {
                listener.onError(1);
            }
        }
    }

}

/*
 * Test screen that simulates a push. A click posts a message whose what is the clicked view's id,
 * delayed by one second. For push_crm_btn the handler builds a JSON payload and broadcasts it with
 * the same action and extra key that MXKitPushReceiver reads.
 */
package com.dortefen.crm.qudao.logic.mx.receiver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.R;

/**
 * 推送测试界面
 */
public class PushMessageActivity extends Activity implements View.OnClickListener {

    private final String pushAction = "com.welbefen.kit.outside.push.message";// 接收推送的广播
    private final String extraKey = "outside_push_message_key"; // 接收推送广播消息的key值

    /**
     * The receiver accepts the test push only when the stored username equals this value.
     */
    private String userName = "demo_user"; //测试用的用户名
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.push_crm_btn:
                    sendTestPush();
                    break;
                // Clicks on any other view id do nothing.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_push_message_layout);
    }

    private void sendTestPush() {
        JSONObject json = new JSONObject();
        json.put("content", "推送CRM测试消息");
        json.put("toOaName", userName);
        json.put("type", "1");
        // "b" selects CRMMessage only while the app is running; otherwise the receiver uses
        // SplashMessage.
        json.put("lineType", "b");
        sendPushBroadcast(json.toJSONString());
    }

    private void sendPushBroadcast(String data) {
        Intent intent = new Intent(pushAction);
        intent.putExtra(extraKey, data);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // Each click queues its own delayed message, so repeated clicks send several broadcasts.
        handler.sendEmptyMessageDelayed(view.getId(), 1000);
    }
}

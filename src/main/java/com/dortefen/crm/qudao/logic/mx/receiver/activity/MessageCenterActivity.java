/*
 * Relays CRM notification taps, on creation and on each new intent. If the intent's userName
 * equals the stored username and lineType is "b", it opens Remind4ClientActivity with the push
 * type and finishes. A missing or mismatched name finishes it without opening anything.
 */
package com.dortefen.crm.qudao.logic.mx.receiver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.remind.activity.Remind4ClientActivity;

/**
 * 消息处理中转
 */
public class MessageCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls return the newest one.
        setIntent(intent);
        handleIntent(getIntent());
    }

    public void handleIntent(Intent intent) {
        String userName = intent.getStringExtra("userName"); // 消息接收者
        String currUserName = PrefsUtil.getString("com.dortefen.crm.username");
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(currUserName)) {
            if (userName.equals(currUserName)) {
                String dataType = intent.getStringExtra("lineType");// 类型
                // CRMMessage always sets "b"; any other value opens nothing and leaves this
                // activity open.
                if (dataType.equals("b")) {
                    openRemindActivity(intent.getStringExtra("type"));
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 打开新的提醒界面
     *
     * @param type 接收到消息的推送类型（type）
     */
    private void openRemindActivity(String type) {
        //打开提醒列表界面
        Intent remindIntent = new Intent(this, Remind4ClientActivity.class);
        // Marks that the remind screen was opened from a push.
        remindIntent.putExtra("from", "push"); // 标记从哪发起      
        remindIntent.putExtra("type", type);// 把推送参数透传
        startActivity(remindIntent);
        // Finishing after the start keeps this relay out of the back stack.
        finish();
    }
}

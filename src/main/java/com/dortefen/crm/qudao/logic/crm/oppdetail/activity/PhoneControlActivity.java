/*
 * Action sheet for one phone number from the intent: it can dial, open an SMS, add a contact or
 * copy the number, and each of these closes the sheet. onCreate reads all extras before initViews,
 * which uses phoneType and baseInfo to decide whether the SMS button shows and which call label
 * appears.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;

public class PhoneControlActivity extends Activity implements View.OnClickListener{

    private String phoneName, phoneNum, phoneType, email, cName;
    private BaseInfo baseInfo;
    private Button callBtn, smsBtn, addContactBtn, copyBtn, cancelBtn;


    private void initViews() {
        callBtn = (Button) findViewById(R.id.call_btn);
        smsBtn = (Button) findViewById(R.id.sms_btn);
        addContactBtn = (Button) findViewById(R.id.add_contact_btn);
        copyBtn = (Button) findViewById(R.id.copy_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);

        if (!TextUtils.isEmpty(phoneType)
                && phoneType.equals("phone_type_tel")) {
            smsBtn.setVisibility(View.GONE);
        }

        // The free-call label needs both a non-empty number and a BaseInfo in the intent;
        // otherwise the plain call label is used.
        if (!TextUtils.isEmpty(phoneNum) && baseInfo != null) {
            callBtn.setText("免费呼叫" + phoneNum);
        } else {
            callBtn.setText("呼叫" + phoneNum);
        }

        callBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
        addContactBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void dialNumber(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
        finish();
    }

    /**
     * 用系统短信程序发送短信
     *
     * @param phoneNumber 短信接收号码
     */
    public void sendSms(String phoneNumber) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(intent);
        finish();
    }

    /**
     * 用系统联系人完成联系人增加
     *
     * @param contactName  用户名
     * @param contactPinyi 未使用
     * @param contactTel   联系人电话
     * @param contactEmail 联系人邮箱
     */
    public void addContact(String contactName, String contactPinyi,
                           String contactTel, String contactEmail) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // Each setType call replaces the previous one, so the intent ends up with the raw_contact
        // directory type only.
        intent.setType("vnd.android.cursor.dir/person");// 联系人的类型
        intent.setType("vnd.android.cursor.dir/contact");// 联系人的类型
        intent.setType("vnd.android.cursor.dir/raw_contact");// 联系人的类型

        // These extras prefill the contact insert screen with email, name and phone; the secondary
        // phone is sent blank.
        intent.putExtra("email_type", 2);// 显示邮件的类型
        intent.putExtra("email", contactEmail);
        intent.putExtra("name", contactName);
        intent.putExtra("phone_type", 9);
        intent.putExtra("phone", contactTel);
        intent.putExtra("secondary_phone_type", 15);
        intent.putExtra("secondary_phone", "");

        startActivity(intent);
        finish();
    }

    public void copyToClipboard(String string) {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Activity.CLIPBOARD_SERVICE);
        // A null string leaves the clipboard as it was.
        if (string != null) {
            cmb.setText(string.trim());
        }
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity instead of a button closes the sheet.
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 点击事件监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.call_btn:
                // 发起电话呼叫
                if (!TextUtils.isEmpty(phoneNum)) {
                    dialNumber(phoneNum);
                    break;
                }
                break;
            // 发送短信
            case R.id.sms_btn:
                sendSms(phoneNum);
                break;
            // 复制手机号码到剪贴板
            case R.id.copy_btn:
                copyToClipboard(phoneNum);
                break;
            // 把手机号码添加到联系人列表
            case R.id.add_contact_btn:
                // A null name is replaced by the placeholder 姓名 before the contact screen opens.
                addContact((phoneName == null ? "姓名" : phoneName), "", phoneNum, email);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_crm_phone_control);

        Intent intent = getIntent();
        phoneName = intent.getStringExtra("action_phone_name");
        phoneNum = intent.getStringExtra("action_phone_num");
        phoneType = intent.getStringExtra("action_phone_type");
        email = intent.getStringExtra("email");
        cName = intent.getStringExtra("c_name");
        // A BaseInfo here only changes the call button label.
        baseInfo = (BaseInfo) intent.getSerializableExtra("baseinfo");

        initViews();
    }
}

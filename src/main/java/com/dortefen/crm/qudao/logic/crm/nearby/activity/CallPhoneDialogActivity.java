/*
 * Offers call options for one customer passed in under the intent extra
 * "csc_customer_list_customer_info", with one list row per CallPhoneDic constant. Row position
 * picks the action: 0 dials the stored number straight away, 1 builds a CallCenter and asks for
 * confirmation through a SimpleDialogFragment, and 2 copies the number to the clipboard. The
 * confirmation comes back through onPositiveButtonClicked, matched by the layout id used as the
 * request code. callCenter is shared state that only buildCallCenter fills, so it must run before
 * showCallConfirmDialog or callContactPhone.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.CallPhoneDic;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.CallCenter;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.CallPhoneAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CscCustomerInfo;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;

import java.io.Serializable;

/**
 * Bottom-sheet style screen listing call options for one customer; it closes itself after any
 * choice (the free call once confirmed) or outside touch.
 */
public class CallPhoneDialogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button cancelButton;
    private ListView listView;


    private CallPhoneAdapter callPhoneAdapter;
    private CscCustomerInfo customerInfo;
    /**
     * Stays null until row 1 is tapped; showCallConfirmDialog and callContactPhone dereference it
     * without a check.
     */
    private CallCenter callCenter = null;

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_csc_call_phone_listview);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        // Rows follow CallPhoneDic declaration order, and onItemClick relies on that order through
        // its position cases.
        callPhoneAdapter = new CallPhoneAdapter(this, CallPhoneDic.values());
        listView.setAdapter(callPhoneAdapter);
        listView.setOnItemClickListener(this);
    }

    private void showCallConfirmDialog() {
        // With name "A" and number "123", the message is "确认拨打 A 123？". The question mark is added
        // only when a number is present, and an empty name adds no extra space.
        StringBuffer sb = new StringBuffer();
        sb.append("确认拨打");
        if (!TextUtils.isEmpty(callCenter.getCustomerName())) {
            sb.append(" ");
            sb.append(callCenter.getCustomerName());
        }
        if (!TextUtils.isEmpty(callCenter.getCellPhoneNum())) {
            sb.append(" ");
            sb.append(callCenter.getCellPhoneNum());
            sb.append("？");
        }
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle("温馨提示")
                .setMessage(sb.toString())
                .setRequestCode(R.layout.wuba_csc_dialog_callphone)
                .setPositiveButtonText("确定").setNegativeButtonText("取消")
                .setCancelable(false)
                .setCancelableOnTouchOutside(true)
                .showAllowingStateLoss();
    }

    private void callContactPhone() {
        // An empty number shows a toast instead of dialing.
        if (!TextUtils.isEmpty(callCenter.getCellPhoneNum())) {
            Uri uri = Uri.parse("tel://" + callCenter.getCellPhoneNum());
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);
        } else {
            Toast.makeText(this, "电话为空", Toast.LENGTH_SHORT).show();
        }
    }

    public void buildCallCenter() {
        callCenter = new CallCenter();
        callCenter.setCompanyName(customerInfo.compName);
        callCenter.setCustomerName(customerInfo.custName);
        callCenter.setCellPhoneNum(customerInfo.contantPhone);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_csc_dialog_callphone);
        initViews();
        // Read after initViews; the field is used only on row clicks, and it is null if the extra
        // is absent.
        customerInfo = (CscCustomerInfo) getIntent().getSerializableExtra("csc_customer_list_customer_info");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            // Dials straight away with no confirmation and no empty check, then closes the sheet.
            case 0:
                String phoneNum = customerInfo.contantPhone;
                startActivity(new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNum)));
                finish();
                break;
            case 1:
                buildCallCenter();
                showCallConfirmDialog();
                break;
            case 2:
                // Copies the raw number and closes without any toast.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(customerInfo.contantPhone);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // This overload dials and also closes the activity.
        if (requestCode == R.layout.wuba_csc_dialog_callphone) {
            callContactPhone();
            finish();
        }
    }

    @Override
    public void onPositiveButtonClicked(int fragmentId, Serializable data) {
        if (fragmentId == R.layout.wuba_csc_dialog_callphone) {
            // This overload dials but does not call finish, so the sheet stays open.
            callContactPhone();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the list or button don't consume reach the activity, so tapping outside the
        // sheet closes it and the event is reported as handled.
        finish();
        return true;
    }
}

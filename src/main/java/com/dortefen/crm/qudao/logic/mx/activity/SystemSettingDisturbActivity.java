/*
 * Lets the user pick one of three do-not-disturb modes, stored per login name through
 * GestureLockChecker. Each row click redraws all three marks so that only that row shows the
 * checked drawable, then writes its mode number: the all-day row writes 2, the night row 1 and the
 * none row 0. On create, the stored mode is read and the same marks are drawn. A stored value
 * outside 0 to 2 leaves the marks as the layout defines them.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.api.MXAPI;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.RootActivity;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;

/**
 * 勿扰模式
 */
public class SystemSettingDisturbActivity extends RootActivity {

    /** 全天候勿扰 */
    private LinearLayout allDayLayout = null;

    /** 夜间勿扰 */
    private LinearLayout nightLayout = null;

    /** 无勿扰 */
    private LinearLayout noneLayout = null;

    /** 全天候勿扰=》选择 */
    private TextView allDayCheck = null;

    /** 夜间勿扰=》选择 */
    private TextView nightCheck = null;

    /** 无勿扰=》选择 */
    private TextView noneCheck = null;

    /** 返回键 */
    private ImageButton leftButton = null;

    /** 用户名称 */
    private String loginName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_message_disturb);

        // Read once and used as the key for both reading and writing the mode. There is no null
        // check on currentUser here.
        loginName = MXAPI.getInstance(this).currentUser().getLoginName();

        TextView titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(R.string.setting_message_disturb);

        allDayLayout = (LinearLayout) findViewById(R.id.disturb_all_day);
        nightLayout = (LinearLayout) findViewById(R.id.disturb_night);
        noneLayout = (LinearLayout) findViewById(R.id.disturb_none);
        allDayCheck = (TextView) findViewById(R.id.disturb_all_day_check);
        nightCheck = (TextView) findViewById(R.id.disturb_night_check);
        noneCheck = (TextView) findViewById(R.id.disturb_none_check);

        leftButton = (ImageButton) findViewById(R.id.title_left_button);

        OnClickListener titleListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title's back button only closes the screen; each choice is already stored
                // when it is clicked.
                finish();
            }
        };

        leftButton.setOnClickListener(titleListener);

        allDayLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arguments are left, top, right and bottom, where 0 means no drawable, so
                // each mark is a single right-side image.
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_checked, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                // The write comes straight after the redraw, so a click takes effect at once with
                // no save step.
                GestureLockChecker.setDisturbMode(SystemSettingDisturbActivity.this, loginName, 2);
            }
        });

        nightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_checked, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                // The night row stores 1, matching case 1 of the switch below.
                GestureLockChecker.setDisturbMode(SystemSettingDisturbActivity.this, loginName, 1);
            }
        });

        noneLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_checked, 0);
                // The none row stores 0, matching case 0 of the switch below.
                GestureLockChecker.setDisturbMode(SystemSettingDisturbActivity.this, loginName, 0);
            }
        });

        // Read after the listeners are attached. The cases below draw the same marks as the click
        // handlers for 0, 1 and 2.
        int disturbState = GestureLockChecker.getDisturbMode(this, loginName);

        switch (disturbState) {
            case 0:
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_checked, 0);
                break;
            case 1:
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_checked, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                break;
            case 2:
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_checked, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sns_shoot_select_normal, 0);
                break;
            default:
                // Any other stored value leaves all three marks as the layout defines them.
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; false is returned for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }
}

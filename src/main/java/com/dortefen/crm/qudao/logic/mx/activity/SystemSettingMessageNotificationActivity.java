/*
 * Shows and edits the current user's notification preferences: a new-message on/off switch, mail
 * notification, sound and vibration checkboxes, and a row that opens the do-not-disturb screen.
 * Each preference is read and written through GestureLockChecker, keyed by the login name fetched
 * once in onCreate. Each click handler first writes the new value through that helper and then
 * updates the view to match. Checkboxes show their state by swapping the right-hand compound
 * drawable between a selected and a normal icon, while the message switch swaps which of two
 * layouts is visible.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.api.MXAPI;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.RootActivity;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.util.AppInfoUtils;

public class SystemSettingMessageNotificationActivity extends RootActivity {

    /**
     * Row shown while new-message notification is off; it and newMessageOnLayout are always set to
     * opposite visibilities, so exactly one is showing.
     */
    private RelativeLayout newMessageOffLayout = null;
    private RelativeLayout newMessageOnLayout = null;
    private TextView messageNotificationOffView = null;
    private TextView messageNotificationOnView = null;
    private LinearLayout mailNotificationLayout;
    private TextView mailNotificationCheck;
    private TextView soundCheck = null;
    private TextView shakeCheck = null;
    private LinearLayout disturbLayout = null;
    private ImageButton titleLeftButton = null;
    /**
     * Used only to play a sample vibration at the moment shake is switched on.
     */
    private Vibrator vibrator = null;
    /**
     * Key for every preference read and write on this screen; it is set in onCreate before any
     * listener can fire.
     */
    private String loginName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_message_notification);
        // Fetched first because the initial state checks and all click handlers below pass it to
        // GestureLockChecker.
        loginName = MXAPI.getInstance(this).currentUser().getLoginName();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.setting_message_notification);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();

            }
        });
        disturbLayout = (LinearLayout) findViewById(R.id.message_disturb);
        disturbLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingMessageNotificationActivity.this,
                        SystemSettingDisturbActivity.class);
                startActivity(intent);

            }
        });
        newMessageOffLayout = (RelativeLayout) findViewById(R.id.new_message_notification_off);
        newMessageOnLayout = (RelativeLayout) findViewById(R.id.new_message_notification_on);
        messageNotificationOffView = (TextView) findViewById(R.id.message_notification_off);
        // This view lives in the "off" row, so tapping it turns notification on and then swaps in
        // the "on" row.
        messageNotificationOffView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GestureLockChecker
                        .enableMessageNotification(SystemSettingMessageNotificationActivity.this, loginName);
                newMessageOnLayout.setVisibility(View.VISIBLE);
                newMessageOffLayout.setVisibility(View.GONE);

            }
        });
        messageNotificationOnView = (TextView) findViewById(R.id.message_notification_on);
        // Mirror of the handler above: the view in the "on" row turns notification off and swaps
        // back to the "off" row.
        messageNotificationOnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GestureLockChecker
                        .disableMessageNotification(SystemSettingMessageNotificationActivity.this, loginName);
                newMessageOnLayout.setVisibility(View.GONE);
                newMessageOffLayout.setVisibility(View.VISIBLE);

            }
        });
        // Initial visibility comes from the stored value, so reopening the screen reflects the
        // last saved choice.
        if (GestureLockChecker.isMessageNotificationEnabled(this, loginName)) {
            newMessageOnLayout.setVisibility(View.VISIBLE);
            newMessageOffLayout.setVisibility(View.GONE);
        } else {

            newMessageOnLayout.setVisibility(View.GONE);
            newMessageOffLayout.setVisibility(View.VISIBLE);
        }

        mailNotificationLayout = (LinearLayout) findViewById(R.id.new_message_mail_notification);
        // The mail row is shown only when the app's boolean resource client_show_mail reads true;
        // otherwise it is gone, but its checkbox is still wired below.
        if (AppInfoUtils.getBooleanResourceOrFalse(this, "client_show_mail")) {
            mailNotificationLayout.setVisibility(View.VISIBLE);
        } else {
            mailNotificationLayout.setVisibility(View.GONE);
        }
        mailNotificationCheck = (TextView) findViewById(R.id.mail_notification);
        if (GestureLockChecker.isMailNotificationEnabled(this, loginName)) {
            mailNotificationCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
        } else {
            mailNotificationCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
        }
        mailNotificationCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each tap re-reads the stored value instead of keeping a local flag, so the
                // checkbox always flips relative to what is persisted: enabled becomes disabled
                // with the normal icon, and the reverse.
                if (GestureLockChecker.isMailNotificationEnabled(SystemSettingMessageNotificationActivity.this, loginName)) {
                    GestureLockChecker.disableMailNotification(SystemSettingMessageNotificationActivity.this, loginName);
                    mailNotificationCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                } else {
                    GestureLockChecker.enableMailNotification(SystemSettingMessageNotificationActivity.this, loginName);
                    mailNotificationCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
                }
            }
        });
        soundCheck = (TextView) findViewById(R.id.notification_sound_check);
        if (GestureLockChecker.isSoundEnabled(this, loginName)) {
            soundCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
        } else {
            soundCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
        }
        soundCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same toggle scheme as mail: read the stored sound flag, invert it, then set the
                // icon to match the new value.
                if (GestureLockChecker.isSoundEnabled(SystemSettingMessageNotificationActivity.this, loginName)) {
                    GestureLockChecker.disableSound(SystemSettingMessageNotificationActivity.this, loginName);
                    soundCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                } else {
                    GestureLockChecker.enableSound(SystemSettingMessageNotificationActivity.this, loginName);
                    soundCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);

                }

            }
        });
        shakeCheck = (TextView) findViewById(R.id.notification_shake_check);
        if (GestureLockChecker.isShakeEnabled(this, loginName)) {
            shakeCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
        } else {
            shakeCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
        }
        shakeCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Turning shake off stores the change silently; only turning it on vibrates first
                // as a preview.
                if (GestureLockChecker.isShakeEnabled(SystemSettingMessageNotificationActivity.this, loginName)) {
                    GestureLockChecker.disableShake(SystemSettingMessageNotificationActivity.this, loginName);
                    shakeCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                } else {
                    // Per the Android Vibrator pattern format, this waits 300 ms, vibrates 300 ms,
                    // pauses 300 ms and vibrates 300 ms again; the -1 repeat index plays it once.
                    long[] pattern = {300, 300, 300, 300};
                    vibrator.vibrate(pattern, -1);
                    GestureLockChecker.enableShake(SystemSettingMessageNotificationActivity.this, loginName);
                    shakeCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);

                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same goBack as the title's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        // False is returned for every key, including back after goBack has run, so the key event
        // is reported as not consumed.
        return false;
    }
}

package com.dortefen.crm.qudao.logic.mx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.RootActivity;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.BackgroundMonitor;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.util.SharedValueHolder;
import com.dortefen.crm.qudao.logic.mx.widget.GesturePasswordResetPopMenu;

import java.util.List;

/**
 * 手势密码：设置或验证
 *
 * MODE_VERIFY (the default) unlocks the app with the user's gesture; five wrong patterns end the
 * session and go to the login screen. A share that waited for the unlock (extras
 * start_type_app2app, app2app_data_type, payload in SharedValueHolder) is sent after it.
 * MODE_SET draws a new gesture twice; "skip" declines the gesture lock for this user.
 */
public class GesturePasswordActivity extends RootActivity {

    public static final String EXTRA_MODE = "gesture_mode";
    public static final int MODE_VERIFY = 0;
    public static final int MODE_SET = 1;

    private static final int MAX_ATTEMPTS = 5;
    private static final int MIN_DOTS = 4;

    private int mode;
    private String loginName;
    private int failedAttempts = 0;
    /** The first drawing in MODE_SET, waiting for its confirmation. */
    private String firstPattern;

    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_password);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_VERIFY);
        loginName = GestureLockChecker.getLoginName(this);

        hintView = (TextView) findViewById(R.id.gesture_hint);
        // The pad is laid out once more after its first layout; it places its dots again only
        // when its measured size has changed.
        final View pad = findViewById(R.id.gesture_pattern);
        pad.post(new Runnable() {
            @Override
            public void run() {
                pad.requestLayout();
            }
        });
        TextView actionView = (TextView) findViewById(R.id.gesture_action);
        if (mode == MODE_SET) {
            hintView.setText("请绘制手势密码");
            actionView.setText("跳过");
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GestureLockChecker.setLockEnabled(GesturePasswordActivity.this, loginName, false);
                    finish();
                }
            });
        } else {
            hintView.setText("请绘制手势密码解锁");
            actionView.setText("忘记手势密码？");
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GesturePasswordResetPopMenu(GesturePasswordActivity.this)
                            .showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
                }
            });
            // Nothing to verify without a gesture (e.g. it was cleared meanwhile).
            if (loginName == null || !GestureLockChecker.isGestureEnabled(this, loginName)) {
                onUnlocked();
            }
        }
    }

    /**
     * Called by NinePointLineView when the finger lifts, with the dot indices as digits.
     */
    public void onGesturePasswordEntered(String pwd) {
        if (mode == MODE_SET) {
            onPatternDrawn(pwd);
        } else if (GestureLockChecker.verifyGesture(this, loginName, pwd)) {
            onUnlocked();
        } else if (pwd.length() > 0) {
            failedAttempts++;
            if (failedAttempts >= MAX_ATTEMPTS) {
                relogin(true, true);
            } else {
                hintView.setText("手势密码错误，还可以再输入" + (MAX_ATTEMPTS - failedAttempts) + "次");
            }
        }
    }

    private void onPatternDrawn(String pwd) {
        if (pwd.length() < MIN_DOTS) {
            hintView.setText("至少连接" + MIN_DOTS + "个点，请重新绘制");
        } else if (firstPattern == null) {
            firstPattern = pwd;
            hintView.setText("请再次绘制手势密码");
        } else if (firstPattern.equals(pwd)) {
            GestureLockChecker.setGesture(this, loginName, pwd);
            GestureLockChecker.onUnlocked(this);
            AppDialogs.showToastText(this, "手势密码设置成功", Toast.LENGTH_SHORT);
            finish();
        } else {
            firstPattern = null;
            hintView.setText("两次绘制不一致，请重新绘制");
        }
    }

    private void onUnlocked() {
        GestureLockChecker.onUnlocked(this);
        BackgroundMonitor.getInstance().setCheckPending(false);
        if (getIntent().getBooleanExtra("start_type_app2app", false)) {
            dispatchShare(getIntent().getIntExtra("app2app_data_type", -1));
        }
        finish();
    }

    /**
     * Sends the share that waited for the unlock: 0-2 to a chat (text, image, images), 3 to mail,
     * 4-6 to the work circle (text, image, images), as LaunchShareActivity and
     * LaunchShareCircleActivity store them.
     */
    @SuppressWarnings("unchecked")
    private void dispatchShare(int type) {
        MXAPI api = MXAPI.getInstance(this);
        Object value = SharedValueHolder.getInstance().getValue();
        switch (type) {
            case 0:
                api.shareTextToChat(this, (String) value);
                break;
            case 1:
                api.shareImageToChat(this, (Uri) value);
                break;
            case 2:
                api.shareImagesToChat(this, (List<Uri>) value);
                break;
            case 3:
                api.shareToMail(this, (Uri) value);
                break;
            case 4:
                api.shareTextToCircle(this, (String) value);
                break;
            case 5:
                api.shareImageToCircle(this, (Uri) value);
                break;
            case 6:
                api.shareImagesToCircle(this, (List<Uri>) value);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the session and opens the login screen, which a share waiting here follows to.
     *
     * @param tooManyAttempts tell the user the gesture failed too often
     * @param clearGesture    forget the user's gesture, so a new one is offered after the login
     */
    public void relogin(final boolean tooManyAttempts, boolean clearGesture) {
        if (clearGesture && loginName != null) {
            GestureLockChecker.clearGesture(this, loginName);
        }
        GestureLockChecker.setLocked(this, false);
        BackgroundMonitor.getInstance().setCheckPending(false);
        MXKit.getInstance().logout(this, new MXKit.MXKitLogoutListener() {
            @Override
            public void onLogout() {
                // The same session values SystemSettingActivity's logout removes.
                PrefsUtil.remove("com.dortefen.crm.token");
                PrefsUtil.remove("com.dortefen_crm.bspid");
                PrefsUtil.remove("com.dortefen.crm.logincode");
                PrefsUtil.remove("com.dortefen.crm.ownerid");
                PrefsUtil.remove("com.dortefen.crm.user.cities");
                PrefsUtil.remove("com.dortefen.crm.product.lines");
                PrefsUtil.remove("pub_key_enable");
                PrefsUtil.remove("app.center.init.ok");
                Intent intent = new Intent(GesturePasswordActivity.this, CRMLoginActivity.class);
                if (getIntent().getBooleanExtra("start_type_app2app", false)) {
                    intent.putExtra("start_type_app2app", true);
                    intent.putExtra("app2app_data_type", getIntent().getIntExtra("app2app_data_type", -1));
                }
                if (tooManyAttempts) {
                    intent.putExtra("error_message", "手势密码错误次数过多，请重新登录");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Setting can be left (it is offered again after the next login); a locked app can
            // only be sent to the background.
            if (mode == MODE_SET) {
                finish();
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

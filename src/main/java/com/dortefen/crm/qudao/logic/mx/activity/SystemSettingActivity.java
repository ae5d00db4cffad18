/*
 * Builds the system settings screen. Its rows open notification settings, contacts sharing through
 * MXAPI and a QR code page, or they run logout or a version upgrade. On create, if the network is
 * up, an upgrade check runs and shows the new-version marker when it returns an http URL. Tapping
 * the upgrade row, unless the application reports gesture-unlocked state, sends a token validation
 * through Task. Its Volley listener parses the reply, caches the fields in PrefsUtil and then
 * starts UpdateManager. Logout clears cached login keys and restarts ClientTabActivity on a
 * cleared stack. onDestroy unbinds any service that UpdateManager bound.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.RootActivity;
import com.dortefen.crm.qudao.logic.mx.service.UpgradeService;
import com.dortefen.crm.qudao.logic.mx.service.ViewCallBack;
import com.dortefen.crm.qudao.logic.mx.upgrade.AppUpgradeInfo;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.AppInfoUtils;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.update.UpdateManager;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;

import java.util.HashMap;

/**
 * 设置
 */
public class SystemSettingActivity extends RootActivity implements Response.ErrorListener,SimpleDialogListener {

    /* 升级最新版本 */
    private TextView newFlag = null;
    /**
     * Shows the current version name, filled in through the version_upgrade format string.
     */
    private TextView upgradeDesc = null;
    /**
     * Set only by the upgrade check callback, and only for a URL that passes the http check.
     */
    private String upgradeUrl = null;

    /* 消息通知 */
    private LinearLayout messageNotificationLayout = null;

    /* 升级 */
    private LinearLayout upgradeLayout = null;

    /* 二维码 */
    private LinearLayout qrCodeLayout;

    /* 退出 */
    private LinearLayout exitLayout = null;

    /* 手机联系人共享 */
    private LinearLayout contactsLayout = null;

    /* 返回按键 */
    private ImageButton leftButton = null;

    /**
     * Holds the latest result of the upgrade check; it stays null until that callback runs.
     */
    private AppUpgradeInfo upgradeInfo = null;

    /**
     * Stays null until checkUpdate runs, and onDestroy relies on that null check before unbinding.
     */
    private UpdateManager updateManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.system_setting);
        TextView titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(R.string.title_setting);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        qrCodeLayout = (LinearLayout) findViewById(R.id.LL_two_dimension_code);

        OnClickListener titleListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        leftButton.setOnClickListener(titleListener);

        exitLayout = (LinearLayout) findViewById(R.id.exit_btn_layout);
        exitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only begins from the dialog's confirm click; dismissing the dialog
                // changes nothing.
                AppDialogs.showConfirmDialog(SystemSettingActivity.this, getResources().getString(R.string.system_tip),
                        getResources().getString(R.string.warning_logout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // MXKit logout completes asynchronously, so all local cleanup
                                // waits for onLogout.
                                MXKit.getInstance().logout(SystemSettingActivity.this,
                                        new MXKit.MXKitLogoutListener() {
                                            @Override
                                            public void onLogout() {
                                                // Removes the cached token, ids, city and
                                                // product-line lists, and init flags. The city and
                                                // product-line lists are written by the token reply
                                                // handler below.
                                                PrefsUtil.remove("com.dortefen.crm.token");
                                                PrefsUtil.remove("com.dortefen_crm.bspid");
                                                PrefsUtil.remove("com.dortefen.crm.logincode");
                                                PrefsUtil.remove("com.dortefen.crm.ownerid");
                                                PrefsUtil.remove("com.dortefen.crm.user.cities");
                                                PrefsUtil.remove("com.dortefen.crm.product.lines");
                                                PrefsUtil.remove("pub_key_enable");
                                                PrefsUtil.remove("app.center.init.ok");
                                                // The action "finish" is set on the intent so
                                                // ClientTabActivity can recognise that this launch
                                                // comes from logout.
                                                Intent intent = new Intent(SystemSettingActivity.this,ClientTabActivity.class);
                                                intent.setAction("finish");
                                                // setFlags replaces every flag and addFlags then
                                                // adds NEW_TASK to it. The reverse order would drop
                                                // NEW_TASK. CLEAR_TOP closes the activities above an
                                                // existing ClientTabActivity.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭掉全部的activity
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//新建任务
                                                startActivity(intent);
                                                // Also closes this screen, in case the cleared stack
                                                // does not include it.
                                                finish();
                                            }
                                        });
                            }
                        }, null, true);
            }
        });

        upgradeDesc = (TextView) findViewById(R.id.upgrade_desc);
        // Inserts the installed version name into the localized format string.
        upgradeDesc.setText(String.format(getString(R.string.version_upgrade), AppInfoUtils.getVersionName(this)));
        newFlag = (TextView) findViewById(R.id.newflag);

        messageNotificationLayout = (LinearLayout) findViewById(R.id.message_notification);
        messageNotificationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingActivity.this, SystemSettingMessageNotificationActivity.class);
                startActivity(intent);
            }
        });

        contactsLayout = (LinearLayout) findViewById(R.id.mobil_contacts);
        contactsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this activity to MXAPI as the context for the contacts-sharing setup.
                MXAPI.getInstance(SystemSettingActivity.this).contactsConfig(SystemSettingActivity.this);
            }
        });

        upgradeLayout = (LinearLayout) findViewById(R.id.upgrade);

        upgradeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the gesture-unlocked flag is set, the tap only shows a toast; otherwise it
                // starts token validation.
                if (MisApplication.getInstance().isGestureUnlocked()){
                    ToastUtil.show(getApplicationContext(), "正在下载新版本", false);
                }else {
                    validateToken();
                }
            }
        });

        // 是否有版本更新
        if (AppDialogs.isNetworkAvailable(this)) {
            // The app id comes from a string resource looked up by name and is sent with the
            // installed version code.
            String appId = AppInfoUtils.getStringResource(this, "client_app_client_id");
            new UpgradeService().checkUpgrade(appId, AppInfoUtils.getVersionCode(this), false, new ViewCallBack(this) {
                @Override
                public void onSuccess(Object object) {
                    // 处理是否升级显示
                    upgradeInfo = (AppUpgradeInfo) object;
                    // Casts the callback object to AppUpgradeInfo; nothing appears unless
                    // isNeedUpgrade is true.
                    if (upgradeInfo.isNeedUpgrade()) {
                        upgradeUrl = upgradeInfo.getUpgrade_url();
                        // The URL must be non-null, non-empty and start with "http", so a value
                        // beginning "https" also passes and one beginning "ftp" does not.
                        if (upgradeUrl != null && !"".equals(upgradeUrl) && upgradeUrl.startsWith("http")) {
                            // Keeps the URL on the marker view as its tag, so the marker carries
                            // it.
                            newFlag.setTag(upgradeUrl);
                            newFlag.setVisibility(View.VISIBLE);
                        }
                    }

                }

            });
        }
        //设置二维码
        qrCodeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingActivity.this,TwoDimensionCodeActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbinds only when a manager exists and reports a bound service. Any exception is
            // ignored so that destruction still completes.
            if (updateManager != null && updateManager.hasBinderService()) {
                unbindService(updateManager.getServiceConnection());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the cached user name and owner id, the given token, and a fixed platform string.
     */
    private HashMap<String, String> buildTokenParams(final String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        String ownerId = PrefsUtil.getString("com.dortefen.crm.ownerid");
        params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("ownerId", ownerId);
        params.put("token", token);
        params.put("platform", "android_qudao.phone");
        return params;
    }

    private void validateToken() {
        String token = PrefsUtil.getString("com.dortefen.crm.token");
        // With no stored token, nothing is sent and the tap gives no feedback.
        if (!TextUtils.isEmpty(token)) {
            // A success goes to TokenValidateListener; a network error goes to this activity's
            // onErrorResponse.
            Task.validateToken(buildTokenParams(token), new TokenValidateListener(), this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * A raw Response.Listener; onResponse casts the payload to String before parsing it.
     */
    private class TokenValidateListener implements Response.Listener {

        public void handleValidateResponse(String response) {
            try {
                // The reply wraps its fields in "data", which is read as text and parsed again.
                // For example, {"data":{"version":3}} gives an inner object whose version is 3.
                JSONObject responseObject = JSON.parseObject(response);
                responseObject = JSON.parseObject(responseObject.getString("data"));
                // fastjson's getIntValue gives 0 for a missing field, so a version of 0 is treated
                // as absent and not stored.
                int version = responseObject.getIntValue("version");
                String content = responseObject.getString("content");
                String url = responseObject.getString("url2");
                String isStaff = responseObject.getString("isStaff");
                String is_force = responseObject.getString("forceUpgrade");
                String staffLevel = "";
                String orgId = "";
                String hasSubOrg = "";

                String productLines = "";
                String userCities = "";
                // crmInit is optional. Each of its values is stored only when non-empty, so an
                // empty value keeps the value cached earlier.
                if (responseObject.containsKey("crmInit")) {
                    JSONObject crmObject = responseObject.getJSONObject("crmInit");
                    productLines = crmObject.getString("productLines");
                    userCities = crmObject.getString("userCities");
                    if (!TextUtils.isEmpty(productLines)) {
                        PrefsUtil.putString("com.dortefen.crm.product.lines", productLines);
                    }
                    if (!TextUtils.isEmpty(userCities)) {
                        PrefsUtil.putString("com.dortefen.crm.user.cities", userCities);
                    }
                }
                // bspInit is optional and follows the same rule: empty values leave the earlier
                // preferences as they were.
                if (responseObject.containsKey("bspInit")) {
                    JSONObject bspObject = responseObject.getJSONObject("bspInit");
                    staffLevel = bspObject.getString("staffLevel");
                    orgId = bspObject.getString("orgId");
                    hasSubOrg = bspObject.getString("hasSubOrg");
                    if (!TextUtils.isEmpty(staffLevel)) {
                        PrefsUtil.putString("com.dortefen.crm.bi.staff.level", staffLevel);
                    }
                    if (!TextUtils.isEmpty(orgId)) {
                        PrefsUtil.putString("com.dortefen.crm.bi.org.id", orgId);
                    }
                    if (!TextUtils.isEmpty(hasSubOrg)) {
                        // "1" stores true and any other non-empty value, for example "0", stores
                        // false. An empty value writes nothing.
                        if (hasSubOrg.equals("1")) {
                            PrefsUtil.putBoolean("com.dortefen.crm.has.sub.org", true);
                        } else {
                            PrefsUtil.putBoolean("com.dortefen.crm.has.sub.org", false);
                        }
                    }
                }
                // The force-upgrade flag is stored as the raw string from the reply, not as a
                // boolean.
                if (!TextUtils.isEmpty(is_force)) {
                    PrefsUtil.putString("com.dortefen.crm.force_update", is_force);
                }


                if (!TextUtils.isEmpty(isStaff)) {
                    PrefsUtil.putString("com.dortefen.crm.oa.isstaff", isStaff);
                }

                if (!TextUtils.isEmpty(url)) {
                    PrefsUtil.putString("com.dortefen.crm.update_url", url);
                }
                if (version != 0) {
                    PrefsUtil.putInt("com.dortefen.crm.version", version);
                }
                if (!TextUtils.isEmpty(content)) {
                    PrefsUtil.putString("com.dortefen.crm.update_content", content);
                }

                // Runs only after every field is cached. An exception at any earlier step skips
                // the update check entirely.
                checkUpdate();

            } catch (Exception e) {
                // Malformed JSON or a missing "data" field lands here. It is only printed, so the
                // user sees no error.
                e.printStackTrace();
            }
        }

        @Override
        public void onResponse(Object response) {
            // Assumes the request delivers its body as a String; any other type throws
            // ClassCastException here.
            handleValidateResponse((String) response);
        }
    }

    private void checkUpdate() {
        // Each call replaces the field, and onDestroy checks only the instance held last.
        updateManager = new UpdateManager(this);
        updateManager.userUpdate();
    }

    @Override
    public void onPositiveButtonClicked(int buttonId) {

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

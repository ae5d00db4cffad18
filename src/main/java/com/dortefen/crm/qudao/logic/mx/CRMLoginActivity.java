/*
 * Runs a chained login in which each step starts the next only after the previous one succeeds. A
 * login tap validates the form and the local captcha, then either requests a login token directly
 * or first syncs a user key when the "pub_key_enable" pref is off. Task results return through
 * onSuccess and onFail keyed by BaseTaskType: the token feeds the channel login, whose auth string
 * is passed to MXKit, and an MXKit success triggers a CRM permission check. After that check,
 * handleLoginSuccess either hands pending shared content to the MX API and closes, or routes any
 * push payload and opens ClientTabActivity. A loading dialog stays up from the tap until a failure
 * handler or handleLoginSuccess dismisses it.
 */
package com.dortefen.crm.qudao.logic.mx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.CaptchaHelper;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.logic.center.permission.AppPermissionTask;
import com.dortefen.crm.qudao.logic.center.permission.PermissionCallback;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.mx.task.ChannelLoginTask;
import com.dortefen.crm.qudao.logic.mx.task.LoginInitTask;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.util.NotificationHelper;
import com.dortefen.crm.qudao.logic.mx.util.SharedValueHolder;
import com.dortefen.crm.qudao.unit.http.encrypt.SyncUserKey;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;

import java.util.List;

public class CRMLoginActivity extends RootActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BaseResultListener {

  private int                retryCount = 0;
  /**
   * Token returned by the LOGIN_INIT task and passed into the channel login request.
   */
  private String             loginToken;
  /**
   * The task objects are created lazily on first use and reused on later login attempts.
   */
  private AppPermissionTask  permissionLoader;
  private SyncUserKey        syncUserKeyTask;
  private LoginInitTask      mxLoginInitializer;
  private ChannelLoginTask   mxLoginManager;

  // UI references
  private ImageButton        loginButton;
  private CheckBox           showPasswordBox;
  private ImageView          codeImage;
  private EditText           usernameEdit;
  private EditText           passwordEdit;
  private EditText           verifyCodeEdit;
  private LinearLayout       editLayout;
  private LinearLayout       verifyCodeLayout;
  /**
   * Text of the captcha image currently shown, compared against the user's input in validateInput.
   */
  private String             verifyCode;

  private void initMxLogin() {
    if (mxLoginInitializer == null) {
      mxLoginInitializer = new LoginInitTask(this);
    }
    // Both login paths pass through here: directly when the pub-key pref is enabled, otherwise
    // after SYNC_PUB_KEY succeeds in onSuccess.
    mxLoginInitializer.requestLoginInit();
  }

  private void loginMx(final String mxAuth) {
    // The MX login uses a username read from prefs, not from the form, with every space removed.
    String user = PrefsUtil.getString("com.dortefen.crm.qudao.mxUserName");
    if (user != null) {
      try {
        user = user.replaceAll(" ", "");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    MXKit.getInstance().loginMXKit(this, user, mxAuth, new MXKit.MXKitLoginListener() {

      @Override
      public void onSuccess() {
        // Only an MXKit success moves on to the permission check, so handleLoginSuccess runs after
        // all the earlier steps have passed.
        checkCrmPermission();
      }

      @Override
      public void onFail(MXError error) {
        // On MXKit failure the loading dialog is closed so the user can retry, and the error text
        // is shown when an error object is present.
        dismissLoadingDialog();
        if (null != error) {
          AppDialogs.showToastText(CRMLoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
        }
      }

      @Override
      public void onSMSVerify() {
      }
    });
  }

  private void loginMxWithPassword() {
    String password = passwordEdit.getText().toString();
    String employeeNo = usernameEdit.getText().toString();
    if (mxLoginManager == null) {
      mxLoginManager = new ChannelLoginTask(this);
    }
    // Sends the typed employee number and password together with the token from LOGIN_INIT; its
    // CHANNEL_LOGIN result is the auth string used by loginMx.
    mxLoginManager.login(employeeNo, password, loginToken);
  }

  private void handleLoginSuccess(String loginName) {
    GestureLockChecker.onLoginSuccess(this, loginName);
    dismissLoadingDialog();
    // When started to share content from another app, the intent carries a type code 0–6 that
    // selects how the value stored in SharedValueHolder is sent. The cast in each case must match
    // what was stored: a String for 0 and 4, a Uri for 1, 3 and 5, a List of Uri for 2 and 6.
    boolean isApp2AppStart = getIntent().getBooleanExtra("start_type_app2app", false);
    int type = getIntent().getIntExtra("app2app_data_type", -1);
    if (isApp2AppStart && type != -1) {
      switch (type) {
        case 0:
          MXAPI.getInstance(this).shareTextToChat(this, (String) SharedValueHolder.getInstance().getValue());
          break;
        case 1:
          MXAPI.getInstance(this).shareImageToChat(this, (Uri) SharedValueHolder.getInstance().getValue());
          break;
        case 2:
          MXAPI.getInstance(this).shareImagesToChat(this, (List<Uri>) SharedValueHolder.getInstance().getValue());
          break;
        case 3:
          MXAPI.getInstance(this).shareToMail(this, (Uri) SharedValueHolder.getInstance().getValue());
          break;
        // 4-6: text, one image and images shared to the circle (LaunchShareCircleActivity)
        case 4:
          MXAPI.getInstance(this).shareTextToCircle(this, (String) SharedValueHolder.getInstance().getValue());
          break;
        case 5:
          MXAPI.getInstance(this).shareImageToCircle(this, (Uri) SharedValueHolder.getInstance().getValue());
          break;
        case 6:
          MXAPI.getInstance(this).shareImagesToCircle(this, (List<Uri>) SharedValueHolder.getInstance().getValue());
          break;
        default:
          break;
      }
      // The share path closes the login screen instead of going to the client tab; a missing type
      // (-1) falls through to push handling.
      finish();
    } else {
      handlePushData(getIntent().getStringExtra("push.data"));
    }
  }

  private void checkCrmPermission() {
    if (permissionLoader == null) {
      permissionLoader = new AppPermissionTask(this);
    }
    // The callback is replaced on each check. It stores the permission flag only for the "qd_crm"
    // tag, then continues the login whether or not permission was granted.
    permissionLoader.setCallback(new PermissionCallback() {
      @Override
      public void onResult(String appTag, boolean hasPermission, String permissionTip) {
        if (appTag.equals("qd_crm")) {
          PrefsUtil.putBoolean("app.center.permission.crm.qudao", hasPermission);
        }
        // The name passed on is the one typed into the form, not the stored MX username used in
        // loginMx.
        handleLoginSuccess(usernameEdit.getText().toString());

        AppCenterHelper.getInstance().refresh(CRMLoginActivity.this);
      }
    });
    permissionLoader.requestPermission(3000, 0, "qd_crm"); //拉取app权限
  }

  private void startSyncUserKey() {
    if (syncUserKeyTask == null) {
      syncUserKeyTask = new SyncUserKey(this);
    }
    syncUserKeyTask.startTask();
  }

  private void goToClientTab() {
    Intent intent = new Intent(CRMLoginActivity.this, ClientTabActivity.class);
    startActivity(intent);
    CRMLoginActivity.this.finish();
  }

  private void initViews() {
    loginButton = (ImageButton) findViewById(R.id.login_btn);
    showPasswordBox = (CheckBox) findViewById(R.id.show_password_box);
    codeImage = (ImageView) findViewById(R.id.code_img);
    usernameEdit = (EditText) findViewById(R.id.username_edit);
    passwordEdit = (EditText) findViewById(R.id.password_edit);
    verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
    editLayout = (LinearLayout) findViewById(R.id.edit_layout);
    verifyCodeLayout = (LinearLayout) findViewById(R.id.verify_code_layout);

    loginButton.setOnClickListener(this);
    codeImage.setOnClickListener(this);
    showPasswordBox.setOnCheckedChangeListener(this);

    // A fresh captcha bitmap is generated locally and its code is kept to check input against, so
    // no server call is involved.
    codeImage.setImageBitmap(CaptchaHelper.getInstance().createBitmap());
    verifyCode = CaptchaHelper.getInstance().getCode();

    String localUser = PrefsUtil.getString("com.dortefen.crm.username");
    if (!TextUtils.isEmpty(localUser)) {
      // The saved username is shown with any "_dls" suffix removed, so a stored "abc_dls" appears
      // as "abc".
      usernameEdit.setText(localUser.replace("_dls", ""));
    }
  }

  @SuppressLint("DefaultLocale")
  private boolean validateInput() {
    boolean valid = false;
    if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
      SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("请输入用户名").show();
    } else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
      SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("请输入密码").show();
    } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
      SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("请输入验证码").show();
    } else if (verifyCode == null || !verifyCode.toLowerCase().equals(verifyCodeEdit.getText().toString().trim().toLowerCase())) {
      SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("验证码错误").show();
    } else {
      valid = true;
    }
    return valid;
  }

  /**
   * Every path ends at the client tab. Empty data, a missing "lineType", any other lineType and a
   * parse failure go there only. A lineType of "b" also opens CrmClientActivity with the push
   * type.
   */
  public void handlePushData(String data) {
    try {
      if (TextUtils.isEmpty(data)) {
        goToClientTab();
        return;
      }
      JSONObject json = JSON.parseObject(data);
      String pushType = json.getString("type");
      Intent pushIntent = new Intent();

      if (!json.containsKey("lineType")) {
        goToClientTab();
      } else {
        if (json.getString("lineType").equals("b")) {
          pushIntent.putExtra("from", "push");
          pushIntent.putExtra("type", pushType);
          pushIntent.setClass(this, CrmClientActivity.class);
          // The client tab is started first and the push screen second, so the push screen opens
          // on top of it.
          goToClientTab();
          startActivity(pushIntent);
        } else {
          goToClientTab();
        }
      }
    } catch (Exception e) {
      // Malformed JSON, or a "lineType" key with a null value that makes equals throw, lands here
      // and still reaches the client tab.
      goToClientTab();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      // Switching between the visible and masked password variations keeps the text and only
      // changes how it is displayed.
      passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {
      passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.code_img:
        codeImage.setImageBitmap(CaptchaHelper.getInstance().createBitmap());
        // Tapping the image regenerates the captcha, and the stored code must be replaced at the
        // same time, or validation would compare against the old text.
        verifyCode = CaptchaHelper.getInstance().getCode();
        LogUtil.log("CODE", verifyCode);
        break;
      case R.id.login_btn:
        if (validateInput()) {
          // The loading dialog stays up across all the chained steps; it is dismissed only in
          // failure handlers or in handleLoginSuccess.
          showLoadingDialog(R.string.login_load, false, null);
          if (PrefsUtil.getBoolean("pub_key_enable")) {
            initMxLogin();
          } else {
            startSyncUserKey();
          }
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MisApplication.getInstance().addActivity(this);
    getTitleBar().setVisibility(View.GONE);
    NotificationHelper.cancelNotifications(getApplicationContext());
    setCRMContentView(R.layout.wuba_act_login);

    PrefsUtil.putInt("com.dortefen.crm.call.center.push.number", 2);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onFail(BaseTaskType taskType, BaseTaskError error, String msg, Object result) {
    // Every failure closes the loading dialog first, so the user can retry from the form.
    dismissLoadingDialog();
    if (taskType == BaseTaskType.LOGIN_INIT) {
      if (!TextUtils.isEmpty(msg)) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
      }
    } else if (taskType == BaseTaskType.CHANNEL_LOGIN) {
      // A CHANNEL_LOGIN failure of type ERROR_NO_OTHER with a result gets a modal dialog, using
      // state-loss-tolerant show because it may arrive after the activity has saved its state.
      // Other channel failures show a toast.
      if (error == BaseTaskError.ERROR_NO_OTHER && result != null) {
        if (!TextUtils.isEmpty(msg)) {
          SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage(msg).showAllowingStateLoss();
        }
      } else {
        if (!TextUtils.isEmpty(msg)) {
          Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
      }
    } else if (BaseTaskType.SYNC_PUB_KEY == taskType) {
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    } else if (BaseTaskType.PERMISSION_TAG == taskType) {
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    } else if (BaseTaskType.GET_PUB_KEY == taskType) {
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onResume() {
    // Because the launch intent is not changed, an "error_message" extra is shown again each time
    // the activity resumes.
    String errorMsg = getIntent().getStringExtra("error_message");
    if (errorMsg != null && !"".equals(errorMsg)) {
      AppDialogs.showToastText(this, errorMsg, Toast.LENGTH_SHORT);
    }
    super.onResume();
  }

  @Override
  public void onSuccess(BaseTaskType taskType, Object result) {
    // Moves the login chain forward according to which task finished: SYNC_PUB_KEY leads to
    // LOGIN_INIT, LOGIN_INIT leads to CHANNEL_LOGIN, and CHANNEL_LOGIN leads to the MXKit login.
    if (taskType == BaseTaskType.LOGIN_INIT) {
      loginToken = (String) result;
      loginMxWithPassword();
    } else if (taskType == BaseTaskType.CHANNEL_LOGIN) {
      if (result != null) {
        String mxAuth = (String) result;
        loginMx(mxAuth);
      }
    } else if (BaseTaskType.SYNC_PUB_KEY == taskType) {
      initMxLogin();
    }
  }
}

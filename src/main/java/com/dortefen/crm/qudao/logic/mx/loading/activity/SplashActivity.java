/*
 * Drives the startup screen: it shows a loading image over a hidden ad fragment and starts a
 * user-key sync. Once that sync answers as SYNC_PUB_KEY in onSuccess or onFail, a two-second delay
 * leads to the guide, to token validation, or to the ad/login route. A valid token leads to the
 * kit login and then an app-permission check, and each result comes back into the same
 * onSuccess/onFail methods, keyed by BaseTaskType. Whenever an ad has loaded, it is shown instead
 * of navigating at once, and adStatus decides whether onResult later opens the client tab (1) or
 * login (0).
 */
package com.dortefen.crm.qudao.logic.mx.loading.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks.ResultCallback;
import com.dortefen.crm.qudao.logic.center.permission.AppPermissionTask;
import com.dortefen.crm.qudao.logic.guide.GuideActivity;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.loading.fragment.AdFragment;
import com.dortefen.crm.qudao.logic.mx.loading.fragment.LoadingFragment;
import com.dortefen.crm.qudao.logic.mx.loading.request.ValidateTokenTask;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.util.SharedValueHolder;
import com.dortefen.crm.qudao.unit.http.encrypt.SyncUserKey;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.List;

public class SplashActivity extends BaseActivity implements
		ResultCallback, BaseResultListener, Response.ErrorListener {

	/**
	 * Set right before every showAdFragment call and read only by onResult; it becomes 1 only
	 * after the permission check has answered.
	 */
	private int adStatus = 0;// 0：未认证通过   1：认证通过
	private ValidateTokenTask tokenTask; // token验证任务
	private AppPermissionTask centerTask; // 应用中心仟务
	private LoadingFragment loadingFragment; // 图片fragment
	private AdFragment adFragment; // 广告fragment
	/**
	 * Taken from the launch intent in onCreate and passed on only by gotoLogin; the client-tab
	 * route does not forward it.
	 */
	public String pushData;  // 推送数据
	
	/**
	 * 验证token
	 */
	private void validateToken(String token) {
		// Created lazily and reused; its result returns to this activity as VALI_DATE_TOKEN.
		if (tokenTask == null) {
			tokenTask = new ValidateTokenTask(this);
		}
		tokenTask.requestValidation(token);

	}

	/**
	 * 动态显示两个fragment，默认显示loadingFragment
	 * */
	private void showFragments() {
		loadingFragment = new LoadingFragment();
		adFragment = new AdFragment();
		
		adFragment.setAdActionListener(this);
		// 动态的切换Fragment
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(R.id.loading_layout, loadingFragment);
		fragmentTransaction.add(R.id.loading_layout, adFragment);
		// The ad is hidden in the same commit, so only the loading image shows; showAdFragment
		// later swaps visibility. The callbacks read adFragment.adLoaded, so this must run in
		// onCreate before any task result arrives.
		fragmentTransaction.hide(adFragment);
		fragmentTransaction.commit();
	}

	private void loginMx(final String code) {
		// The saved kit username is paired with the login code that ValidateTokenTask delivered
		// through onSuccess.
		final String username = PrefsUtil
				.getString("com.dortefen.crm.qudao.mxUserName");
		MXKit.getInstance().loginMXKit(this, username, code,
				new MXKit.MXKitLoginListener() {

					@Override
					public void onSuccess() {
						// After the gesture-lock check for this user, initCenter starts the
						// permission check that picks between the ad and the client tab.
						GestureLockChecker.check(SplashActivity.this,
								username);
						initCenter();
					}

					@Override
					public void onSMSVerify() {

					}

					@Override
					public void onFail(MXError e) {
						// With a null error nothing is done and the splash stays up; otherwise the
						// message is toasted and the flow falls back to the ad (login afterwards)
						// or routeNext.
						if (e != null) {
							AppDialogs.showToastText(SplashActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT);
							if (adFragment.adLoaded) {
								showAdFragment();
								adStatus = 0;
							} else {
								routeNext();
							}

						}
					}
				});
	}

	/**
	 * 延时检查版本号，再验证token
	 */
	private void checkVersionDelayed() {
		// The 2000 ms delay keeps the splash visible before any navigation decision.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 显示登录界面前先检查版本号
				int versionCode = AppDialogs.getVersionCode(SplashActivity.this);
				// Example: installed versionCode 12 against stored 11 stores 12 and opens the
				// guide, skipping token validation; equal codes go on to the token check.
				if (versionCode > PrefsUtil
						.getInt("com.dortefen.crm.old.version.code")) {
					PrefsUtil.putInt("com.dortefen.crm.old.version.code",
							versionCode);
					gotoGuide();
				} else {

					String token = PrefsUtil.getString("com.dortefen.crm.token");
					// With no saved token, routeNext ends at the ad or login.
					if (!TextUtils.isEmpty(token)) {
						validateToken(token);
					} else {
						routeNext();
					}
				}
			}
		}, 2000);
	}

	/**
	 * 初始化应用授权
	 */
	private void initCenter() {
		if (centerTask == null) {
			centerTask = new AppPermissionTask(this);
		}
		// The answer comes back as PERMISSION_TAG in onSuccess or onFail.
		centerTask.checkPermission("qd_crm");
	}
	
	/**
	 * 进入引导页、显示adFragment或进入登录页
	 * */
	private void routeNext() {
		int versionCode = AppDialogs.getVersionCode(this);
		// The version check is repeated because this method is also reached from token and
		// kit-login failures; from checkVersionDelayed it has already failed, so control falls to
		// the ad/login choice.
		if (versionCode > PrefsUtil.getInt("com.dortefen.crm.old.version.code")) {
			PrefsUtil.putInt("com.dortefen.crm.old.version.code", versionCode);
			gotoGuide();
		} else {
			// adStatus 0 makes onResult open login once the ad is done.
			if (adFragment.adLoaded) {
				showAdFragment();
				adStatus = 0;
			} else {
				gotoLogin();
			}
		}
	}

	/**
	 * 显示广告fragment，隐藏loadingfragment
	 * */
	private void showAdFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.hide(loadingFragment);
		fragmentTransaction.show(adFragment);
		fragmentTransaction.commit();
		// The countdown starts only after the ad is visible.
		adFragment.startSkipTimer();
	}

	/**
	 * 跳转到登录页面
	 */
	private void gotoLogin() {
		Intent intent = new Intent(SplashActivity.this,
				CRMLoginActivity.class);
		intent.putExtra("push.data", pushData);
		startActivity(intent);
		// Finishing removes the splash so Back cannot return to it.
		finish();
	}

	/**
	 * 跳转到客户列表
	 */
	private void gotoClientTab() {

		Intent intent = null;

		// When another app launched this screen with a data type, the payload waiting in
		// SharedValueHolder is shared through MXAPI by type: 0 text, 1 one image Uri, 2 a List of
		// Uris, 3 an attachment to mail. In that case intent stays null, so ClientTabActivity is
		// not opened; an unknown type shares nothing but still finishes.
		boolean appSendIntent = getIntent().getBooleanExtra(
				"start_type_app2app", false);
		int dataType = getIntent().getIntExtra("app2app_data_type", -1);

		if (appSendIntent && dataType != -1) {

			Uri uri = null;

			switch (dataType) {
			// Text
			case 0:
				String shareText = (String) SharedValueHolder.getInstance()
						.getValue();
				MXAPI.getInstance(SplashActivity.this).shareTextToChat(
						SplashActivity.this, shareText);
				break;
			// Image
			case 1:
				uri = (Uri) SharedValueHolder.getInstance().getValue();
				MXAPI.getInstance(SplashActivity.this).shareImageToChat(
						SplashActivity.this, uri);
				break;
			// Images
			case 2:
				// For type 2 the holder must contain a List<Uri>, or this cast throws.
				List<Uri> uris = (List<Uri>) SharedValueHolder.getInstance()
						.getValue();
				MXAPI.getInstance(SplashActivity.this).shareImagesToChat(
						SplashActivity.this, uris);
				break;
			// Attachment
			case 3:
				uri = (Uri) SharedValueHolder.getInstance().getValue();
				MXAPI.getInstance(SplashActivity.this).shareToMail(
						SplashActivity.this, uri);
				break;
			default:
				break;
			}

		} else {
			intent = new Intent(SplashActivity.this, ClientTabActivity.class);

		}
		if (intent != null) {
			startActivity(intent);
		}
		// The transition is applied whether or not an activity was started.
		overridePendingTransition(R.anim.wuba_enter_trans_anim,
				R.anim.wuba_exit_scale_anim);

		finish();
	}

	/**
	 * 跳转到应用引导界面
	 */
	protected void gotoGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResult(int flag, int type, Object task) {
		// Only flag 0 navigates: adStatus 1 opens the client tab, 0 opens login; other flags are
		// ignored.
		switch (flag) {
		case 0:
			if (adStatus == 1) {
				gotoClientTab();
			} else {
				gotoLogin();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MisApplication.getInstance().applyStatusBarStyle(this);
		setContentView(R.layout.wuba_act_splash);
		pushData = getIntent().getStringExtra("push.data");

		// 初始化电话中心未读数
		PrefsUtil.putInt("com.dortefen.crm.call.center.push.number", 2);
		// 初始化应用中心标志
		PrefsUtil.remove("app.center.init.ok");

		showFragments();

		// The kit's databases and the web apps bundled in the assets are prepared in the background.
		MXKit.getInstance().prepareResource(this, false, new MXKit.MXKitPrepareResourceListener() {
			public void onProcessing(String text) {
			}

			public void onFail() {
			}

			public void onComplete() {
			}
		});

		// userkey 任务
		SyncUserKey userKey = new SyncUserKey(this);
		// The key sync's outcome starts checkVersionDelayed; resource preparation above does not
		// hold up navigation, since its callbacks are empty.
		userKey.startTask();
	}
	
	

	@Override
	public void onErrorResponse(VolleyError error) {
		// NoConnectionError is a subclass of Volley's NetworkError, so it is tested first to keep
		// its own message.
		if (error instanceof NoConnectionError) {
			Toast.makeText(SplashActivity.this, "网络链接异常，请检查网络",
					Toast.LENGTH_LONG).show();
		} else if (error instanceof TimeoutError) {
			Toast.makeText(SplashActivity.this, "网络超时，请检查网络",
					Toast.LENGTH_LONG).show();
		} else if (error instanceof ServerError) {
			Toast.makeText(SplashActivity.this, "服务器异常，请稍后重试",
					Toast.LENGTH_LONG).show();
		} else if (error instanceof ParseError) {
			Toast.makeText(SplashActivity.this, "数据解析异常，请稍后重试",
					Toast.LENGTH_LONG).show();
		} else if (error instanceof NetworkError) {
			Toast.makeText(SplashActivity.this, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
		} else if (error instanceof BusinessError) {
			// The error message is parsed as JSON and its res_message is toasted in both branches.
			JSONObject jobj = JSON.parseObject(error.getMessage());
			if (jobj.getString("res_code").equals("-1008039")) {

				Toast.makeText(SplashActivity.this,
						jobj.getString("res_message"), Toast.LENGTH_LONG)
						.show();

			} else {

				Toast.makeText(SplashActivity.this,
						jobj.getString("res_message"), Toast.LENGTH_LONG)
						.show();

			}
		}
	}

	@Override
	public void onFail(BaseTaskType type, BaseTaskError error, String code,
			Object obj) {
		// A token failure shows the ad with login to follow, or goes through routeNext, which can
		// still open the guide.
		if (BaseTaskType.VALI_DATE_TOKEN == type) {
			if (adFragment.adLoaded) {
				showAdFragment();
				adStatus = 0;
			} else {
				routeNext();
			}
		} else if (BaseTaskType.PERMISSION_TAG == type) {
			// A refused permission still leads to the client tab; only the stored flag differs
			// from the success branch.
			PrefsUtil.putBoolean("app.center.permission.crm.qudao", false);
			if (adFragment.adLoaded) {
				showAdFragment();
				adStatus = 1;
			} else {
				gotoClientTab();
			}
		}else if(BaseTaskType.SYNC_PUB_KEY == type){
			// Both outcomes of the key sync continue to the version check; only pub_key_enable
			// differs.
			PrefsUtil.putBoolean("pub_key_enable", false);
			checkVersionDelayed(); //校验结束后进行
		}
	}

	@Override
	public void onSuccess(BaseTaskType type, Object response) {
		if (BaseTaskType.VALI_DATE_TOKEN == type) {
			// The response is the stored login code, not token data.
			loginMx((String) response);
		} else if (BaseTaskType.PERMISSION_TAG == type) {
			PrefsUtil.putBoolean("app.center.permission.crm.qudao", true);
			if (adFragment.adLoaded) {
				showAdFragment();
				adStatus = 1;
			} else {
				gotoClientTab();
			}
		}else if(BaseTaskType.SYNC_PUB_KEY == type){
			PrefsUtil.putBoolean("pub_key_enable", true);
			checkVersionDelayed();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the startup flow cannot be left midway.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onNeutralButtonClicked(int type) {
		// This handler always goes to login.
		gotoLogin();
	}
}

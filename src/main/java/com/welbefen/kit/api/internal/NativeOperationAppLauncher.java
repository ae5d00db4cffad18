package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.DataCache;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.util.Map;

public class NativeOperationAppLauncher {
	private static final String NATIVE_LAUNCH_APP = "launchApp://";

	/**
	 * volatile makes the double-checked locking below publish a fully constructed instance to
	 * other threads.
	 */
	private static volatile NativeOperationAppLauncher uniqueInstance = null;

	private NativeOperationAppLauncher(){

	}

	public static NativeOperationAppLauncher getInstance() {
		if (uniqueInstance == null) {
			synchronized (NativeOperationAppLauncher.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new NativeOperationAppLauncher();
				}
			}
		}
		return uniqueInstance;
	}

	/**
	 * Returns false when there is no current identity or no stored app for the code. Otherwise it
	 * returns true as soon as a record is found, even if the launch fails later or the type is
	 * none of 1, 2 or 3, in which case nothing is launched.
	 */
	private boolean launchApp(final Context context, final NativeOperation operation, final String openType, final AppLaunchCallback callback) {
		boolean isHandledInThisWay = false;
		UserAccount account = DataCache.getInstance().getCurrentUser();
		if (account == null || account.getCurrentIdentity() == null) {
			return false;
		}
		// The identity id serves as the orgId, so the same appCode can resolve to different
		// records per identity.
		int orgId = account.getCurrentIdentity().getId();
		String appCode = operation.getOperation().substring(
				NATIVE_LAUNCH_APP.length());
		if (appCode == null){
			return false;
		}
		final AppInfo appInfo = DBStoreHelper.getInstance(context)
				.getAppInfo(orgId, appCode);
		if (appInfo == null){
			return false;
		}

		AppCenterManager apiApp = MXUIEngine.getInstance().getAppCenterManager();
		isHandledInThisWay = true;
		// plugin app
		if (appInfo.getType() == 3) {
			apiApp.launchPluginApp(context, appInfo, null,
					new AppCenterManager.OnAPPLaunchListener() {
						@Override
						public boolean handleInstall() {
							boolean flag = true;

							// With a callback, the caller handles the install prompt through
							// onAppNeedInstall with a summary MXAppInfo; without one, only a short
							// toast is shown. The upgrade handler follows the same pattern.
							if (callback != null) {
								MXAppInfo mxAppInfo = new MXAppInfo();
								mxAppInfo.setName(appInfo.getName());
								mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
								mxAppInfo.setId(appInfo.getId());
								mxAppInfo.setAppID(appInfo.getApp_id());
								callback.onAppNeedInstall(mxAppInfo);
							} else {
								AppUtils.toast(context, context
												.getResources().getString(R.string.mx_app_store_app_install_alert),
										Toast.LENGTH_SHORT);


							}
							return flag;
						}

						@Override
						public void handleIntent(Intent i) {
							// mx_data carries only urlParamMap, joined as name=value with '&' and
							// without URL encoding; {id=7} gives 'id=7'. Extra parameters are
							// added as separate extras below.
							String paramStr = null;
							if (!operation.getUrlParamMap().isEmpty()) {
								StringBuilder stringBuilder = new StringBuilder();
								for (Map.Entry<String, String> entry : operation
										.getUrlParamMap().entrySet()) {
									stringBuilder.append(entry.getKey())
											.append("=").append(entry.getValue())
											.append("&");
								}
								paramStr = stringBuilder.toString();
								if (paramStr.indexOf("&") != -1)
									paramStr = paramStr.substring(0,
											paramStr.length() - 1);
								i.putExtra("mx_data", paramStr);
							}
							if (operation.getExtParamMap() != null
									&& !operation.getExtParamMap().isEmpty()) {
								for (Map.Entry<String, String> entry : operation
										.getExtParamMap().entrySet()) {
									i.putExtra(entry.getKey(), entry.getValue());
								}

								// MXKIT_WEB_LAUNCH_EXT_PARAMS joins the URL parameters, the extra
								// parameters and the raw openType in that order. For example,
								// 'id=7', {from=list} and openType 'full' give
								// 'id=7&from=list&full'.
								if (paramStr != null && !"".equals(paramStr)) {
									paramStr += "&" + operation.getExtParamForUrl();
								} else {
									paramStr = operation.getExtParamForUrl();
								}
							}
							if (!TextUtils.isEmpty(openType)){
								if (!TextUtils.isEmpty(paramStr)) {
									paramStr = paramStr +"&"+openType;
								} else {
									paramStr = openType;
								}
							}
							if (paramStr != null && !"".equals(paramStr))
								i.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", paramStr);

							// setFlags replaces any flags already on the intent rather than adding
							// to them, and it applies only when AppCenterManager reports the app
							// as html5.
							if ("html5".equalsIgnoreCase(AppCenterManager
									.getAPPType(context, appInfo.getApp_id())))
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}

						@Override
						public boolean handleUpgrade() {
							boolean flag = true;
							if (callback != null) {
								MXAppInfo mxAppInfo = new MXAppInfo();
								mxAppInfo.setName(appInfo.getName());
								mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
								mxAppInfo.setId(appInfo.getId());
								mxAppInfo.setAppID(appInfo.getApp_id());
								callback.onAppNeedUpgrade(mxAppInfo);
							} else {
								AppUtils.toast(context,
										context.getResources().getString(R.string.mx_app_store_app_upgrade_alert),
										Toast.LENGTH_SHORT);

							}
							return flag;
						}

						@Override
						public void onStart() {
							if (callback != null) {
								callback.onLoading();
							}
						}

						@Override
						public void onStartFail() {
							if (callback != null) {
								MXError error = new MXError();
								error.setMessage("Launch Fail.");
								callback.onFail(error);
							}
						}

					}, true,openType);
		// native Android app
		} else if (appInfo.getType() == 1) {
			apiApp.launchAndroidApp(context, appInfo, null,
					new AppCenterManager.OnAPPLaunchListener() {
						@Override
						public boolean handleInstall() {
							boolean flag = true;

							if (callback != null) {
								MXAppInfo mxAppInfo = new MXAppInfo();
								mxAppInfo.setName(appInfo.getName());
								mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
								mxAppInfo.setId(appInfo.getId());
								mxAppInfo.setAppID(appInfo.getApp_id());
								callback.onAppNeedInstall(mxAppInfo);
							} else {
								AppUtils.toast(context,
										context.getResources().getString(R.string.mx_app_store_app_install_alert),
										Toast.LENGTH_SHORT);

							}
							return flag;
						}

						@Override
						public void handleIntent(Intent i) {
							// Unlike the plugin path, this path sets no
							// MXKIT_WEB_LAUNCH_EXT_PARAMS and ignores openType; the target gets
							// mx_data plus each extra parameter as its own extra.
							String paramStr = null;
							if (!operation.getUrlParamMap().isEmpty()) {
								StringBuilder stringBuilder = new StringBuilder();
								for (Map.Entry<String, String> entry : operation
										.getUrlParamMap().entrySet()) {
									stringBuilder.append(entry.getKey())
											.append("=").append(entry.getValue())
											.append("&");
								}
								paramStr = stringBuilder.toString();
								if (paramStr.indexOf("&") != -1)
									paramStr = paramStr.substring(0,
											paramStr.length() - 1);
								i.putExtra("mx_data", paramStr);
							}
							if (operation.getExtParamMap() != null
									&& !operation.getExtParamMap().isEmpty()) {
								for (Map.Entry<String, String> entry : operation
										.getExtParamMap().entrySet()) {
									i.putExtra(entry.getKey(), entry.getValue());
								}
							}
						}

						@Override
						public boolean handleUpgrade() {
							boolean flag = true;
							if (callback != null) {
								MXAppInfo mxAppInfo = new MXAppInfo();
								mxAppInfo.setName(appInfo.getName());
								mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
								mxAppInfo.setId(appInfo.getId());
								mxAppInfo.setAppID(appInfo.getApp_id());
								callback.onAppNeedUpgrade(mxAppInfo);
							} else {
								AppUtils.toast(context,
										context.getResources().getString(R.string.mx_app_store_app_upgrade_alert),
										Toast.LENGTH_SHORT);

							}
							return flag;
						}

						@Override
						public void onStart() {
							if (callback != null) {
								callback.onLoading();
							}
						}

						@Override
						public void onStartFail() {
							if (callback != null) {
								MXError error = new MXError();
								error.setMessage("Launch Fail.");
								callback.onFail(error);
							}
						}

					}, false);
		// remote web app
		} else if (appInfo.getType() == 2) {
			// Remote web apps have no install or upgrade step here: both handlers return true and
			// the start events do nothing, so the AppLaunchCallback is never called on this path.
			apiApp.launchRemoteWebApp(context, appInfo,
					new AppCenterManager.OnAPPLaunchListener() {
						@Override
						public boolean handleInstall() {
							return true;
						}

						@Override
						public void handleIntent(Intent i) {
									// Builds the same joined string as the plugin path but without
									// openType, and puts it only under
									// MXKIT_WEB_LAUNCH_EXT_PARAMS, not under mx_data.
									String paramStr = null;
									if (!operation.getUrlParamMap().isEmpty()) {
										StringBuilder stringBuilder = new StringBuilder();
										for (Map.Entry<String, String> entry : operation
												.getUrlParamMap().entrySet()) {
											stringBuilder.append(entry.getKey())
													.append("=")
													.append(entry.getValue())
													.append("&");
										}
										paramStr = stringBuilder.toString();
										if (paramStr.indexOf("&") != -1)
											paramStr = paramStr.substring(0,
													paramStr.length() - 1);
									}
									if (operation.getExtParamMap() != null
											&& !operation.getExtParamMap()
													.isEmpty()) {
										if (paramStr != null
												&& !"".equals(paramStr)) {
											paramStr += "&"
													+ operation
															.getExtParamForUrl();
										} else {
											paramStr = operation
													.getExtParamForUrl();
										}
									}
									if (paramStr != null
											&& !"".equals(paramStr))
										i.putExtra(
												"MXKIT_WEB_LAUNCH_EXT_PARAMS",
												paramStr);
						}

						@Override
						public boolean handleUpgrade() {
							return true;
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onStartFail() {
						}

					});
		}

		return isHandledInThisWay;
	}

	/**
	 * Launches with no openType; the nested call re-enters the same monitor, which Java allows, so
	 * it does not deadlock.
	 */
	public synchronized boolean handleLaunchApp(final Activity context,final NativeOperation operation,final AppLaunchCallback callback) {
		return handleLaunchApp(context, operation, null, callback);
	}

	public synchronized boolean handleLaunchApp(final Context context,
			final NativeOperation operation, final String openType, final AppLaunchCallback callback) {
		// Null, empty or unprefixed operations return false before any lookup, which keeps
		// launchApp's substring within range.
		if (operation == null || operation.getOperation() == null
				|| "".equals(operation.getOperation())
				|| !operation.getOperation().startsWith(NATIVE_LAUNCH_APP))
			return false;
		return launchApp(context, operation, openType, callback);
	}

	public interface NativeOperationInvokerListener {

		public void onNativeOperationInvoked();

		public void onNativeOperationCallBack(Object result);

		public void onNativeViewPlugin(View plugin);

	}
}

package com.welbefen.kit.plugin.web.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.DownloadController;
import com.welbefen.kit.FileOpener;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.FileUtils;
import com.welbefen.kit.Base64Utils;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.AppStoreService;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.UserService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.FileUploader;
import com.welbefen.kit.UploadFileInfo;
import com.welbefen.kit.internal.common.GalleryGroupActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MXCommon extends CordovaPlugin {

	/**
	 * URL scheme of the local image ids given to JavaScript; remapUri, shouldAllowRequest and
	 * uploadImage all recognise URLs that use it.
	 */
	public static final String localResSchem = "mxlocalrid";
	/**
	 * Set by the chooseImage action and called from onActivityResult; each new chooseImage
	 * replaces it, so only the most recent request's callback gets the result.
	 */
	private OnImageSelectListener onImageSelectListener;
	/**
	 * Assigned by ready only when external storage is mounted; the camera intent writes to it, and
	 * request code 7 reads it back.
	 */
	File targetFile = null;
	/**
	 * Maps a local id (the Base64 part, without the scheme) to the absolute file path. It also
	 * serves as the allow-list: uploadImage and remapUri reject any path that is not one of its
	 * values.
	 */
	HashMap<String, String> mediaMap = new HashMap<String, String>();
	/**
	 * Created on the UI thread only when an upload asks for a loading dialog; all upload callbacks
	 * null-check it before use.
	 */
	private FullScreenProgressDialog progressDialog;

	/**
	 * Passes the WebView's cookies for this URL so the download is sent with the page's session.
	 * checkDuplicate starts the flow: the controller reports an existing copy through onDuplicate,
	 * which shows the open-or-redownload dialog, or a finished file through onComplete, which
	 * opens it. Both callbacks switch to the UI thread because they build dialogs or start
	 * activities.
	 */
	private void downloadFile(String url) {
		 String cookie = CookieManager.getInstance().getCookie(url);
		final DownloadController downloadHelper = new DownloadController(this.cordova.getActivity().getBaseContext(), url, cookie);
		downloadHelper.setCallback(new DownloadController.DownloadCallback() {

			@Override
			public void onDuplicate(final FilePO dupFile, final File existFile) {
				cordova.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showDownloadWarigDialog(downloadHelper, dupFile, existFile);
					}
				});
			}

			@Override
			public void onComplete(final File file) {
				cordova.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						openFile(url, file);
					}
				});
			}
		});

		downloadHelper.checkDuplicate();

	}

	/**
	 * Appends a script tag whose src is an android_asset pseudo-host URL carrying the ?mxinject
	 * marker; remapUri strips the marker and serves the script from the bundled asset folder
	 * instead.
	 */
	private void injectRemoteCordovaJSLibCheck() {
		CordovaActivity cordovaActivity = ((CordovaActivity) cordova.getActivity());
		cordovaActivity.loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + "http://android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject" + "'); document.body.appendChild(script);})();");
	}

	/**
	 * data from onPageFinished is expected to be the page URL, and anything that is not a
	 * non-empty String is ignored. The URL is URL-decoded, and its mxInjected query parameter
	 * names a script under /injected/ on the configured server host. For example, a page URL with
	 * mxInjected=abc loads <serverHost>/injected/abc.js. The post to the main looper makes loadUrl
	 * run on the UI thread.
	 */
	private void injectWaterMark(Object mUrl) {

		if (mUrl != null && mUrl instanceof String) {
			String url = (String) mUrl;
			if (!TextUtils.isEmpty(url)) {
				String decodeUrl = null;

				try {
					decodeUrl = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String watermarkid = StringUtils.getQueryParam(decodeUrl, "mxInjected");
				if (!TextUtils.isEmpty(watermarkid)) {
					Handler mHandler = new Handler(((CordovaActivity) cordova.getActivity()).getMainLooper());
					final String jsFullPath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/" + watermarkid + ".js";
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							CordovaActivity cordovaActivity = ((CordovaActivity) cordova.getActivity());
							// JSONObject.quote wraps the URL in double quotes and escapes it, so
							// it goes straight into the JavaScript call as a string literal.
							cordovaActivity.loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', " + JSONObject.quote(jsFullPath) + "); document.body.appendChild(script);})();");
						}
					});
				}
			}
		}
	}

	/**
	 * Runs only when the web-debug preference flag is set. The stored output address is appended
	 * as the raw query string of debuggap.js.
	 */
	private void injectWebdebug() {
		if (PreferenceDatabase.getInstance(cordova.getActivity()).isDebugWebDebugFlag()) {
			String targetID = PreferenceDatabase.getInstance(cordova.getActivity()).getDebugWebDebugOutputAddress();
			String debugWebJS = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/debuggap.js?" + targetID;
			CordovaActivity cordovaActivity = ((CordovaActivity) cordova.getActivity());
			cordovaActivity.loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + debugWebJS + "'); document.body.appendChild(script);})();");
		}
	}

	/**
	 * Each value under "data" is read with getString, so numbers and booleans are sent as their
	 * string form. Headers are copied from "headers" only when isAscyc is true, which means the
	 * api action never forwards headers and the ajax action does; isAjax is not read. With an
	 * empty type or url no request is sent and no result is given. The method always returns true,
	 * so Cordova treats the action as handled.
	 */
	private boolean invokeRequrst(JSONObject jData, boolean isAscyc, boolean isAjax, final CallbackContext callbackContext) throws JSONException {
		if (jData != null) {
			String type = jData.optString("type");
			String url = jData.optString("url");
			JSONObject jDataParam = jData.optJSONObject("data");
			List<NameValuePair> dataparams = new ArrayList<NameValuePair>();
			if (jDataParam != null) {
				Iterator<String> iter = jDataParam.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = jDataParam.getString(key);
					dataparams.add(new BasicNameValuePair(key, value));
				}
			}

			// TreeMap keeps the headers sorted by name.
			TreeMap<String, String> header = new TreeMap<String, String>();

			if (isAscyc) {
				JSONObject jHeader = jData.optJSONObject("headers");
				if (jHeader != null) {
					Iterator<String> headeriter = jHeader.keys();
					while (headeriter.hasNext()) {
						String hkey = headeriter.next();
						String hvalue = jHeader.getString(hkey);
						header.put(hkey, hvalue);
					}
				}
			}

			if (type != null && !"".equals(type)) {
				if (url != null && !"".equals(url)) {
					// The type is upper-cased, so "get" and "GET" both become the method GET.
					// Success passes the raw response string back to JavaScript, and failure
					// passes the error message.
					MXAPI.getInstance(cordova.getActivity().getBaseContext()).invokeRequest(type.toUpperCase(), url, dataparams, header, null, new MXRequestCallBack(cordova.getActivity().getBaseContext()) {
						@Override
						public void onFailure(MXError error) {
							callbackContext.mxError(error.getMessage());
							System.out.println("error:" + error);
						}

						@Override
						public void onSuccess(String result) {
							callbackContext.success(result);
						}
					});
				}
			}
		}
		return true;
	}

	/**
	 * The content type is guessed from the saved file's name first. Only if that gives nothing and
	 * the URL contains a dot is it guessed from the URL, for example a file saved without an
	 * extension from .../report.pdf gets application/pdf. getFileKind turns the type into the kind
	 * that FileOpener uses to pick a viewer.
	 */
	private void openFile(String url, File file) {
		String contentType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
		String kind = "";
		if (TextUtils.isEmpty(contentType) && url.contains(".")) {
			String fileType = url.substring(url.lastIndexOf(".") + 1, url.length());
			contentType = URLConnection.guessContentTypeFromName(url);
			kind = FileUtils.getFileKind(contentType);
		} else {
			kind = FileUtils.getFileKind(contentType);
		}

		new FileOpener(cordova.getActivity().getBaseContext()).openMediaByKind(file.getAbsolutePath(), kind, contentType, cordova.getActivity().getBaseContext());
	}

	/**
	 * Shown when the file already exists locally. Open reuses existFile and uses the duplicate's
	 * download URL only for type guessing. Redownload calls startDownload on the same controller,
	 * so the callback set in downloadFile still handles its result.
	 */
	private void showDownloadWarigDialog(final DownloadController downloadHelper, final FilePO dupFile, final File existFile) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(cordova.getActivity());
		alertBuilder.setTitle(cordova.getActivity().getBaseContext().getResources().getString(R.string.mx_system_tip));
		alertBuilder.setMessage(cordova.getActivity().getString(R.string.mx_error_js_api_download_before_open_alert));
		alertBuilder.setPositiveButton(R.string.mx_open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openFile(dupFile.getDownload_url(), existFile);
			}
		});

		alertBuilder.setNegativeButton(R.string.mx_redownload, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadHelper.startDownload();
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();

	}

	/**
	 * The dialog is created in a posted runnable, while service.start is called at once without
	 * waiting for it, so progress events that come first find progressDialog null and are skipped.
	 * Cancelling dismisses the dialog and calls stopUpload.
	 */
	private void uploadRes(final List<UploadFileInfo> uploadFiles, boolean isloading, final CallbackContext callbackContext) {
		final MessageApi service = new MessageApi();
		if (isloading) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = new FullScreenProgressDialog(cordova.getActivity());
					progressDialog.setMax(100);
					progressDialog.setCancelable(false);
					progressDialog.show();
					progressDialog.setOnUploadCancelListener(new FullScreenProgressDialog.OnUploadCancelListener() {
						@Override
						public void onCancel() {
							cordova.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									service.stopUpload();
								}
							});

						}
					});
				}
			});
		}
		// On completion JavaScript receives a JSON array of {serverId, localId}, one entry per
		// uploaded file.
		service.start(cordova.getActivity(), uploadFiles, new FileUploader.BatchUploadCallback() {

			@Override
			public void onComplete(ArrayList<String> serverids, List<UploadFileInfo> fileInfo) {
				Log.i("MXCommon", "[onComplete]");
				JSONArray response = new JSONArray();
				try {
					for (UploadFileInfo item : fileInfo) {
						JSONObject object = new JSONObject();
						String encodeBase64 = Base64Utils.encodeBase64(item.getUploadFile().getFile().getAbsolutePath());
						// The "uploaded_file:" prefix is removed, so a server id of
						// "uploaded_file:42" is returned as "42". localId is rebuilt from the file
						// path in the same form that chooseImage hands out.
						object.put("serverId", item.getServerFileId().replace("uploaded_file:", ""));
						object.put("localId", localResSchem + "://" + encodeBase64);
						response.put(object);
					}
					callbackContext.success(response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.mxError(e.toString());
				} finally {
					// finally dismisses the dialog both after a normal reply and after an
					// exception while building the JSON.
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// the dialog only exists when loading was requested
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

						}
					});
				}

			}

			@Override
			public void onFail(UploadFileInfo fileInfo, final MXError error) {
				// The failure goes to JavaScript first, then is shown to the user as a short
				// toast.
				callbackContext.mxError(error.getMessage());
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						AppUtils.showToast(cordova.getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});

			}

			@Override
			public void onProgress(UploadFileInfo uploadFile, final int progress, final String indicator) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							progressDialog.setProgress(progress);
							progressDialog.setIndicator(indicator);
						}
					}
				});
			}
		});

	}

	/**
	 * Uri.encode escapes characters such as '#' and spaces so they stay part of the number.
	 * ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE permission.
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the base Context,
	 * not from an Activity.
	 */
	public void callnumber(String phonenumber) {

		Intent phoneintent = new Intent();
		phoneintent.setAction(Intent.ACTION_CALL);
		phoneintent.setData(Uri.parse("tel:" + Uri.encode(phonenumber)));
		phoneintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cordova.getActivity().getBaseContext().startActivity(phoneintent);

	}

	/**
	 * Returns true for every action it recognises, even when no result is sent, and false for
	 * unknown names, which Cordova reports as an invalid action. chooseImage returns false when no
	 * source type is given. Several branches reply later from asynchronous callbacks.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		if (TextUtils.isEmpty(action))
			return false;

		if (action.equals("chooseImage")) {
			onImageSelectListener = new OnImageSelectListener() {

				@Override
				public void onImageSelect(String[] allPath) throws JSONException {
					JSONObject data = new JSONObject();
					JSONArray localres = new JSONArray();
					String[] localres_str = new String[allPath.length];
					if (allPath != null && allPath.length > 0) {

						String localId = "";
						for (int i = 0; i < allPath.length; i++) {
							String path = allPath[i];
							if (!TextUtils.isEmpty(path)) {
								try {
									localId = Base64Utils.encodeBase64(path);
									mediaMap.put(localId, path);
									localres_str[i] = localId;
									localres.put(localResSchem + "://" + localId);
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}

							}
						}
						data.put("localIds", localres);

						callbackContext.success(data.toString());
					}

				}

				@Override
				public void onFail() {
					callbackContext.error("Image Select Fail!");
				}
			};
		}

		// The cached SSO token for the current identity id and app id is used first; if there is
		// none, the app store service is asked. With no logged-in user, nothing is returned to
		// JavaScript.
		if (action.equals("getSSOToken")) {
			String appId = args.getString(0);
			UserAccount currentUser = DataCache.getInstance().getCurrentUser();
			if (currentUser == null) {
				return true;
			}
			int userid = currentUser.getCurrentIdentity().getId();
			String sso = DataCache.getInstance().getAppSsoToken(userid, appId);
			if (!TextUtils.isEmpty(sso)) {
				callbackContext.success(sso);
			} else {

				AppStoreService appService = new AppStoreService();
				appService.requestAppSsoToken(appId, new ApiCallback(cordova.getActivity().getBaseContext()) {
					@Override
					public void success(Object object) {
						String ticket = (String) object;
						if (!TextUtils.isEmpty(ticket)) {
							callbackContext.success(ticket);
						} else {
							callbackContext.mxError(cordova.getActivity().getString(R.string.mx_error_js_api_get_fail));
						}
					}
				});
			}
			return true;

		} else if (action.equals("getCurrentUser")) {
			// Fails with a localized message when there is no user or no current identity. The
			// fields sent mix account-level data (email, login_name) with data from the current
			// identity.
			UserAccount mLoginUser = DataCache.getInstance().getCurrentUser();
			// 获取当前用户信息
			if ((mLoginUser != null) && (mLoginUser.getCurrentIdentity() != null)) {
				UserIdentity mCurrentIdentity = mLoginUser.getCurrentIdentity();
				JSONObject currentUserJsonObject = new JSONObject();
				currentUserJsonObject.put("id", mCurrentIdentity.getId());
				currentUserJsonObject.put("email", mLoginUser.getEmail());
				currentUserJsonObject.put("name", mCurrentIdentity.getName());
				currentUserJsonObject.put("login_name", mLoginUser.getLogin_name());
				currentUserJsonObject.put("avatar_url", mCurrentIdentity.getAvatar_url());
				currentUserJsonObject.put("dept_id", mCurrentIdentity.getDept_id());
				currentUserJsonObject.put("dept_code", mCurrentIdentity.getDept_code());
				currentUserJsonObject.put("dept_name", mCurrentIdentity.getDept_name());
				callbackContext.success(currentUserJsonObject);
			} else {
				callbackContext.mxError(cordova.getActivity().getString(R.string.mx_error_js_api_get_user_fail));
			}
			return true;

		} else if (action.equals("getServerUrl")) {
			callbackContext.success(MXKit.getInstance().getKitConfiguration().getServerHost());
			return true;
		} else if (action.equals("getWaterMarkUrl")) {
			callbackContext.success(AppUtils.getWaterMarkUrl());
			return true;
		} else if (action.equals("download")) {
			String url = args.getString(0);
			downloadFile(url);
			return true;
		} else if (action.equals("call")) {
			String num = args.getString(0);
			callnumber(num);
			return true;
		} else if (action.equals("getPersonInfo")) {
			// The response string is parsed so JavaScript receives an object. A parse error and a
			// request failure produce the same localized error.
			String identityId = args.getString(0);
			MXAPI.getInstance(cordova.getActivity().getBaseContext()).personInfo(identityId, new MXJsonCallBack() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onResult(String result) {
					JSONObject data;
					try {
						data = new JSONObject(result);
						callbackContext.success(data);
					} catch (Exception e) {
						e.printStackTrace();
						callbackContext.mxError(cordova.getActivity().getString(R.string.mx_error_js_api_get_user_info_fail));
					}

				}

				@Override
				public void onLoading() {

				}

				@Override
				public void onFail(MXError error) {
					callbackContext.mxError(cordova.getActivity().getString(R.string.mx_error_js_api_get_user_info_fail));

				}
			});
			return true;
		} else if (action.equals("viewPersonInfo")) {
			String identityId = args.getString(0);
			MXAPI.getInstance(cordova.getActivity().getBaseContext()).viewPersonInfo(identityId);
			return true;
		} else if (action.equals("api")) {
			// Only relative URLs that start with "/" are accepted; anything else is answered with
			// "Unknowk URL!" and no request is made.
			JSONObject jData = args.getJSONObject(0);
			if (jData != null) {
				String url = jData.optString("url");
				if (TextUtils.isEmpty(url) || !url.startsWith("/")) {
					callbackContext.mxError("Unknowk URL!");
					return true;
				}
				return invokeRequrst(jData, false, false, callbackContext);
			} else {
				return true;
			}

		} else if (action.equals("ajax")) {
			// Unlike api, any URL is accepted and the request headers are forwarded.
			JSONObject jData = args.getJSONObject(0);
			if (jData != null) {
				return invokeRequrst(jData, true, true, callbackContext);
			} else {
				return true;
			}

		} else if (action.equals("loginWithToken")) {
			// Expects four string arguments. expiresIn goes through Long.parseLong, so a
			// non-numeric value throws NumberFormatException out of execute. The token is saved,
			// then user and app caches are cleared and the login state reset. Next the identity is
			// fetched: a non-null result completes initialisation and finishes the activity, while
			// a null result or no network calls loginFail.
			String accessToken = args.getString(0);
			String tokenType = args.getString(1);
			String expiresIn = args.getString(2);
			String refreshToken = args.getString(3);
			UserToken mUserToken = new UserToken();
			mUserToken.setAccess_token(accessToken);
			mUserToken.setToken_type(tokenType);
			mUserToken.setExpires_in(Long.parseLong(expiresIn));
			mUserToken.setRefresh_token(refreshToken);
			PreferenceDatabase.getInstance(cordova.getActivity()).saveUserToken(mUserToken);

			UserService mUserService = new UserService();
			CacheCleaner.getInstance().clearUserData();
			CacheCleaner.getInstance().clearAppData();
			AppUtils.resetLoginState(cordova.getActivity());

			if (AppUtils.isNetworkAvailable(cordova.getActivity().getBaseContext())) {
				mUserService.fetchUserIdentify(new ApiCallback(cordova.getActivity().getBaseContext()) {
					@Override
					public void failure(MXError error) {
						super.failure(error);
					}

					@Override
					public void success(Object object) {
						if (object != null) {
							MXKit.getInstance().initComplete(context);
							cordova.getActivity().finish();
						} else {
							MXKit.getInstance().loginFail();
						}
					}
				});

			} else {
				MXKit.getInstance().loginFail();
			}

			return true;
		} else if (action.equals("scanQRCode")) {
			// With needResult, the listener answers once and then clears itself, so a later scan
			// cannot answer this callback again. Without needResult the scanner still opens, but
			// no result is sent.
			boolean needResult = args.getBoolean(0);
			final WebManager webManager = MXUIEngine.getInstance().getWebManager();
			if (needResult) {
				webManager.setScanListener(new WebManager.ScanListener() {

					@Override
					public void onScanResult(String data) {
						callbackContext.success(data);
						webManager.setScanListener(null);
					}
				});
			}

			Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
			CaptureActivity.setLaunchActivity(cordova.getActivity());
			cordova.getActivity().startActivity(intent);
			return true;
		} else if (action.equals("lanuchApp")) {
			// An app id unknown to the app center returns true without a result or a launch. The
			// second argument is passed unchanged to launchAppInfo.
			String appId = args.getString(0);
			String par = args.getString(1);
			AppInfo app = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(cordova.getActivity().getBaseContext(), appId);
			if (app == null) {
				return true;
			}
			MXAppInfo appinfo = AppUtils.toMXAppInfo(app);
			MXAPI.getInstance(cordova.getActivity().getBaseContext()).launchAppInfo(appinfo, par, null);
			return true;
		} else if (action.equals("setAppUnreadCount")) {
			// args[1] must be an int; the count is stored for the app through the app center
			// manager.
			String appId = args.getString(0);
			int value = args.getInt(1);
			MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(cordova.getActivity().getBaseContext(), appId, value);
			return true;
		} else if (action.equals("setAppChatUnreadCount")) {
			String appId = args.getString(0);
			int value = args.getInt(1);
			MXUIEngine.getInstance().getAppCenterManager().setAPPMessageUnreadCount(cordova.getActivity().getBaseContext(), appId, value);
			return true;
		} else if (action.equals("chooseImage")) {
			// args[0] is the maximum number of images and args[1] the list of sources ("album",
			// "camera" or both). selectPhoto runs on the UI thread because it builds dialogs.
			final int count = args.getInt(0);
			final JSONArray jsonArray = args.getJSONArray(1);
			if (jsonArray == null || jsonArray.length() < 1) {
				callbackContext.mxError("Wrong SourceType!");
				return false;
			}
			final String[] type = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				type[i] = jsonArray.getString(i);
			}

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					selectPhoto(type, count);
				}
			});

			return true;
		} else if (action.equals("uploadImage")) {

			JSONArray localIds = args.getJSONArray(0);
			List<UploadFileInfo> uploadFileInfos = new ArrayList<UploadFileInfo>();
			for (int i = 0; i < localIds.length(); i++) {
				String localId = (String) localIds.get(i);
				String[] split = null;
				String suffix = "";
				split = localId.split(localResSchem + "://");
				if (split.length > 1) {
					suffix = split[1];
				}
				String filePath = mediaMap.get(suffix);
				if (TextUtils.isEmpty(filePath)) {
					try {
						filePath = Base64Utils.decodeBase64(suffix);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
				if (TextUtils.isEmpty(filePath) || !mediaMap.containsValue(filePath)) {
					callbackContext.mxError("Wrong localId!");
					return true;
				}
				UploadFile mUploadFile = new UploadFile(new File(filePath));
				// The upload name is the current time in milliseconds plus the path's extension
				// with its dot, or no extension if the path has no dot. For example, /x/photo.jpg
				// becomes "12345.jpg" when the clock reads 12345.
				mUploadFile.setFileName(System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf(".") < 0 ? filePath.length() : filePath.lastIndexOf(".")));

				mUploadFile.setFileType(FileType.IMAGE);
				uploadFileInfos.add(new UploadFileInfo(mUploadFile));
			}

			// args[1] chooses whether the full-screen progress dialog is shown.
			uploadRes(uploadFileInfos, args.getBoolean(1), callbackContext);
			return true;
		}
		return false;
	}

	/**
	 * Request code 3 returns from the gallery with a String[] extra "all_path". resultCode is not
	 * checked there, but a null intent counts as failure. Request code 7 returns from the camera
	 * and needs RESULT_OK and a targetFile, which AppUtils.prepareCapturedImage turns into the
	 * final path. Any exception while handling either code is reported through onFail. Other
	 * request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 3:
				if (intent != null) {
					try {
						String[] filePath = intent.getStringArrayExtra("all_path");
						onImageSelectListener.onImageSelect(filePath);
					} catch (Exception e) {
						e.printStackTrace();
						onImageSelectListener.onFail();
					}
				} else {
					onImageSelectListener.onFail();
				}
				break;
			case 7:
				try {
					if (resultCode == Activity.RESULT_OK && targetFile != null) {
						String filePath = AppUtils.prepareCapturedImage(targetFile.getAbsolutePath());
						System.out.println("filePath:" + filePath);
						onImageSelectListener.onImageSelect(new String[]{filePath});
					} else {
						onImageSelectListener.onFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onImageSelectListener.onFail();
				}
				break;
		}
	}

	/**
	 * Every message is first passed to the WebManager's listener, if one is set. onPageFinished is
	 * handled here and returns null after the three injections, run in the order shown. Other ids
	 * fall through to CordovaPlugin's default handling.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		final WebManager webManager = MXUIEngine.getInstance().getWebManager();
		if (webManager != null && webManager.getMxWebviewListener() != null) {
			webManager.getMxWebviewListener().onMessage(cordova.getActivity(), id, data);
		}
		Object object = null;
		if ("onPageFinished".equals(id)) {
			// 解析部分，自定义处理
			injectRemoteCordovaJSLibCheck();
			injectWaterMark(data);
			injectWebdebug();
		} else {
			object = super.onMessage(id, data);
		}
		return object;
	}

	/**
	 * onImageSelect receives absolute file paths. onFail covers cancellation, missing data and
	 * errors.
	 */
	public interface OnImageSelectListener {
		void onImageSelect(String[] allPath) throws JSONException;

		void onFail();
	}

	/**
	 * The WebManager listener is only notified; whether the URL load is overridden is decided by
	 * the superclass.
	 */
	@Override
	public boolean onOverrideUrlLoading(String url) {
		final WebManager webManager = MXUIEngine.getInstance().getWebManager();
		if (webManager != null && webManager.getMxWebviewListener() != null) {
			webManager.getMxWebviewListener().shouldOverrideUrlLoading(cordova.getActivity(), url);
		}
		return super.onOverrideUrlLoading(url);
	}

	/**
	 * Creates an empty file named <millis>TEMP.<ext> in the image engine path, for example
	 * "12345TEMP.jpg", for the camera to write into. If createNewFile fails the exception is only
	 * printed.
	 */
	public void ready(String mediaExt) {
		String mNounce = System.currentTimeMillis() + "TEMP." + mediaExt;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//SD卡可用
			targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), mNounce);
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public Uri remapUri(Uri uri) {
		Uri re = null;
		if (uri == null || uri.getPath() == null)
			return null;
		String path = uri.toString();
		Log.i("MXCommon", "[remapUri]path:" + path);
		if (uri.getScheme().equals(localResSchem)) {
			String[] split = null;
			String suffix = "";
			split = path.split(localResSchem + "://");
			if (split.length > 1) {
				suffix = split[1];
			}

			String filePath = mediaMap.get(suffix);
			if (TextUtils.isEmpty(filePath)) {
				try {
					filePath = Base64Utils.decodeBase64(suffix);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (!mediaMap.containsValue(filePath)) {
				return null;
			}
			re = Uri.parse("file://" + filePath);
			System.out.println("path:" + path);
		} else if (path.contains("?mxinject") || path.endsWith("/cordova.js")) {
			String replace = path.replace("?mxinject", "");
			int indexOf = replace.lastIndexOf("/");
			if (replace.contains("/plugins/")) {
				indexOf = replace.lastIndexOf("/plugins/");
			}
			String newPath = replace.substring(0, indexOf);
			String s = replace.replace(newPath, "file:///android_asset/appstore/plugin/core/www");
			Log.i("MXCommon", "[remapUri]newUrl:" + s);
			re = Uri.parse(s);
		} else if (path.contains("http://android_asset/appstore/plugin/core/www/mx_watermark.js")) {
			String newUrl = path.replace("http://", "file:///");
			re = Uri.parse(newUrl);
			Log.i("MXCommon", "[shouldAllowRequest]newUrl:" + newUrl);
		} else if (path.contains("mxLocalResources://")) {
			// The text after "://" is used directly as a mediaMap key, and the stored path is
			// parsed as the new URI.
			String[] split = path.split("://");
			String local = mediaMap.get(split[1]);
			if (local != null) {
				re = Uri.parse(local);
			}
		}
		return re;
	}

	/**
	 * Two source types show a chooser where item 0 is the camera and item 1 the gallery; the
	 * contents of the two entries are not checked. A single "album" or "camera" (case-insensitive)
	 * still shows a one-item dialog. Any other value or length shows nothing and sends no result.
	 */
	public void selectPhoto(String[] type, final int mCount) {

		if (type.length == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity()).setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src)).setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// ready must run before the intent is built so that targetFile points at
						// the new empty file passed as EXTRA_OUTPUT. Request code 7 sends the
						// result to the camera branch of onActivityResult.
						ready("jpg");
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
						cordova.startActivityForResult(MXCommon.this, intent, 7);
					} else {
						// The gallery gets the maximum count with the limit enabled, and request
						// code 3 sends its selection back to onActivityResult.
						Intent intent = new Intent(cordova.getActivity(), GalleryGroupActivity.class);
						intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", mCount); // 表示可以选择的最大图片数量
						intent.putExtra("IS_MAX_SIZE_ENABLE", true); // 是否启用可以选择的最大图片数量限制
						cordova.startActivityForResult(MXCommon.this, intent, 3);
					}
				}
			});
			builder.show();
		} else if ("album".equalsIgnoreCase(type[0])) {
			AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity()).setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src)).setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(cordova.getActivity(), GalleryGroupActivity.class);
					intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", mCount); // 表示可以选择的最大图片数量
					intent.putExtra("IS_MAX_SIZE_ENABLE", true); // 是否启用可以选择的最大图片数量限制
					cordova.startActivityForResult(MXCommon.this, intent, 3);
				}
			});
			builder.show();
		} else if ("camera".equalsIgnoreCase(type[0])) {

			AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity()).setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src)).setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_camera)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ready("jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
					cordova.startActivityForResult(MXCommon.this, intent, 7);
				}
			});
			builder.show();
		}
	}

	/**
	 * Requests for mxlocalrid URLs (case-insensitive) are allowed so the page can load picked
	 * images. Returning null gives no opinion and leaves the decision to Cordova's default policy.
	 */
	@Override
	public Boolean shouldAllowRequest(String url) {
		Log.i("MXCommon", "[shouldAllowRequest]url:" + url);
		if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("mxlocalrid")) {
			return true;
		}
		return null;
	}
}

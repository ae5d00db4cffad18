/*
 * Wraps the user-related server calls: login, SMS code request and check, identity fetch,
 * sign-out, ping, password and profile changes, avatar upload, and a full data sync. Each public
 * method builds an ApiRequest (HTTP method, API, headers, params, files) and defines an anonymous
 * BaseViewPresenter that turns the response into a result. It links the presenter to the
 * ApiCallback through setViewCallBack, then runs it with MXAsyncRequestTask. Several success
 * handlers also persist results: tokens go to PreferenceDatabase, the account to DataCache,
 * persons to CachePersonManager, and apps, OCU owners and close friends to DBStoreHelper. The
 * three sync helpers use the same reconciliation: strike cached entries matched by id from the old
 * list, write every server entry, then delete what is left of the old list.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 此类是提供用户相关的web service
 */
public class UserService {

	/**
	 * 发起登录请求
	 * @param login_name	登录账号
	 * @param password		登录密码
	 * @param grant_type     授权类型
	 * @param device_uuid  设备唯一标示
	 */
	public void login(final String login_name, final String password, final String grant_type,final String device_uuid, final ApiCallback callback) {
		// The success value depends on the response: a UserAccount after a normal login, a String
		// URL when the server returns redirect_url, or null for an empty body or when no account
		// can be parsed. Callers must check
		// the type before using it.
		final List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("grant_type", grant_type));
		parameters.add(new BasicNameValuePair("login_name", login_name));
		// A fresh nonce is made per call and sent next to the password encrypted with that same
		// nonce, so the two parameters must be built from one nonce value.
		String nonce = SecurityUtils.generateNonce();
		parameters.add(new BasicNameValuePair("nonce", nonce));
		String encryptedPassword = SecurityUtils.encryptWithNonce(nonce, password);
		parameters.add(new BasicNameValuePair("password", encryptedPassword));
		parameters.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
		parameters.add(new BasicNameValuePair("include_user", "true"));
		parameters.add(new BasicNameValuePair("device_uuid", device_uuid));

		ApiRequest request = new ApiRequest();
		request.setMethod(MXMethod.POST);
		request.setApi(MXInterface.OAUTH2);
		TreeMap<String,String> headers=new TreeMap<>();
		headers.put("Content-Type","application/x-www-form-urlencoded");
		// checksum stays null if URI parsing or hashing throws; the exceptions are only printed
		// and the request still goes out, just without the X-CLIENT-CHECKSUM header. For example,
		// with a URI host of h and login name user1, the hashed text is h:user1.
		String checksum=null;
		try {
			// checksum over "<server host>:<login name>"
			String url = MXKit.getInstance().getKitConfiguration().getServerHost();
           URI uri=new URI(url);
			if (uri!=null){
				checksum= Sha1Utils.sha1String(uri.getHost()+":"+login_name);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (checksum!=null) {
			headers.put("X-CLIENT-CHECKSUM",checksum );
		}
		request.setHeaders(headers);
		request.setUploadFiles(null);
		request.setParams(parameters);
		// The overrides read mContext and mCallBack from the presenter; mCallBack is the callback
		// given to setViewCallBack below, so that call has to come before execute.
		BaseViewPresenter presenter = new BaseViewPresenter() {

			@Override
			public void failure(MXError error) {
				Log.e("WBUserService", "failure oauth2=" + error);
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				// The cast assumes the request task hands back a JSONObject for this API.
				JSONObject json = (JSONObject) response;
				if (json == null) {
					mCallBack.success(null);
				} else {
					String redirect_url = json.getString("redirect_url");
					// A non-empty redirect_url skips token storage entirely, and the server host
					// string is concatenated directly with redirect_url, with no separator added.
					if (redirect_url == null || "".equals(redirect_url)) {
						UserToken token = new UserToken();
						String accessToken = json.getString("access_token");
						token.setAccess_token(accessToken);
						String tokenType = json.getString("token_type");
						token.setToken_type(tokenType);
						long expires_in = json.getLongValue("expires_in");
						token.setExpires_in(expires_in);
						String refresh_token = json.getString("refresh_token");
						token.setRefresh_token(refresh_token);
						// The token is saved before the user is parsed, so it stays stored even
						// when parseUserAccount yields null and the callback receives null.
						PreferenceDatabase.getInstance(mContext).saveUserToken(token);
						JSONObject userJson = json.getJSONObject("user_info");
						UserAccount account = parseUserAccount(mContext, userJson);
						if (account == null) {
							mCallBack.success(null);
							return;
						}
						// valid_modules is read from the top-level response, not from user_info,
						// and is stored under the parsed account id.
						JSONArray validModules = json.getJSONArray("valid_modules");
						saveValidModules(mContext, validModules, account.getAccount_id());
						// Runs only after parseUserAccount has cached the account in DataCache and
						// the modules have been saved.
						KitUtils.onUserIdentityLoaded(mContext);
						mCallBack.success(account);
					} else {
						mCallBack.success(MXKit.getInstance().getKitConfiguration().getServerHost()+redirect_url);
					}
				}
			}
		};
		presenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		requestTask.execute(request);
	}

	/**
	 * 发送验证码
	 *
	 * @param mobile 接收手机号码
	 */
	public void requestSmsCode(String mobile, ApiCallback callback) {

		ApiRequest request = new ApiRequest();
		request.setMethod(MXMethod.GET);
		// The mobile number is placed into the API path; this GET sets no body parameters.
		request.setApi(MXInterface.SMS_REQUEST.insertParam(mobile));
		request.setHeaders(null);
		request.setUploadFiles(null);

		BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				JSONObject json = (JSONObject) response;

				String authCode = null;
				if (json != null) {
					authCode = json.getString("auth_code");
				}
				// The success value is the auth_code string, or null when the body is empty or has
				// no auth_code.
				mCallBack.success(authCode);
			}

		};
		baseViewPresenter.setViewCallBack(callback);
		MXAsyncRequestTask task = new MXAsyncRequestTask(baseViewPresenter);
		task.execute(request);
	}

	/**
	 * 校验手机验证码
	 *
	 * @param smsCode  验证码
	 * @param mobile 接收手机号码
	 */
	public void verifySmsCode(final String mobile, final String smsCode, final ApiCallback callback) {

		List<NameValuePair> parameters = new ArrayList<>();
		// The mobile number goes under the field name cellvoice1, and the SMS code is encrypted
		// with a fresh nonce the same way login encrypts the password.
		parameters.add(new BasicNameValuePair("cellvoice1", mobile));
		String nonce = SecurityUtils.generateNonce();
		parameters.add(new BasicNameValuePair("nonce", nonce));
		String encryptedPassword = SecurityUtils.encryptWithNonce(nonce, smsCode);
		parameters.add(new BasicNameValuePair("valid_code", encryptedPassword));
		parameters.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));

		ApiRequest request = new ApiRequest();
		request.setMethod(MXMethod.POST);
		request.setApi(MXInterface.SMS_CODE_VERIFY);
		TreeMap<String,String> headers=new TreeMap<>();
		headers.put("Content-Type","application/x-www-form-urlencoded");
		// Same checksum scheme as login, but hashed over the server host and the mobile number; on
		// any exception the header is left out.
		String checksum=null;
		try {
			// checksum over "<server host>:<mobile>"
			String url = MXKit.getInstance().getKitConfiguration().getServerHost();
			URI uri=new URI(url);
			if (uri!=null){
				checksum= Sha1Utils.sha1String(uri.getHost()+":"+mobile);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (checksum!=null) {
			headers.put("X-CLIENT-CHECKSUM",checksum );
		}
		request.setHeaders(headers);
		request.setUploadFiles(null);
		request.setParams(parameters);
		BaseViewPresenter presenter = new BaseViewPresenter() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				JSONObject json = (JSONObject) response;
				if (json == null) {
					mCallBack.success(null);
				} else {
					UserToken token = new UserToken();
					String accessToken = json.getString("access_token");
					token.setAccess_token(accessToken);
					String tokenType = json.getString("token_type");
					token.setToken_type(tokenType);
					long expires_in = json.getLongValue("expires_in");
					token.setExpires_in(expires_in);
					String refresh_token = json.getString("refresh_token");
					token.setRefresh_token(refresh_token);
					PreferenceDatabase.getInstance(mContext).saveUserToken(token);
					// Once the token is stored, the same callback is passed on to
					// fetchUserIdentify, so the final success value is the parsed UserAccount or
					// null. A null body skips this step and reports null directly.
					fetchUserIdentify(callback);
				}
			}
		};
		presenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		requestTask.execute(request);
	}


	/**
	 * 验证用户的身份,获取用户的个人资料、以及其相关的网络身份信息
	 */
	public void fetchUserIdentify(ApiCallback callback) {
		// Sends a GET with an empty parameter list; verifySmsCode calls it only after a token has
		// been saved.
		ApiRequest request = new ApiRequest();
		List<NameValuePair> parameters = new ArrayList<>();
		request.setHeaders(null);
		request.setUploadFiles(null);
		request.setParams(parameters);
		request.setMethod(MXMethod.GET);
		request.setApi(MXInterface.USER_IDENTIFY);
		BaseViewPresenter presenter = new BaseViewPresenter() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				JSONObject json = (JSONObject) response;
				// parseUserAccount returns null for a null body, so json is dereferenced only on
				// the non-null branch. On that branch, valid modules are saved and the identity
				// hook runs, exactly as login does.
				UserAccount account = parseUserAccount(mContext, json);
				if (account == null) {
					mCallBack.success(null);
				} else {
					JSONArray validModules = json.getJSONArray("valid_modules");
					saveValidModules(mContext, validModules, account.getAccount_id());
					KitUtils.onUserIdentityLoaded(mContext);
					mCallBack.success(account);
				}
			}
		};
		presenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		requestTask.execute(request);
	}

	/**
	 * 使用登录账号查找用户id
	 */
	public void getUserIdsByLoginNames(ApiCallback callback,String...loginNames){
		ApiRequest request = new ApiRequest();
		List<NameValuePair> parameters = new ArrayList<>();
		// Each login name is followed by a comma, so names a and b give key_values a,b, with a
		// trailing comma; no names give an empty string.
		StringBuffer buffer=new StringBuffer();
		for (String loginName:loginNames){
			buffer.append(loginName).append(",");
		}
		parameters.add(new BasicNameValuePair("sso_key","login_name"));
		parameters.add(new BasicNameValuePair("key_values",buffer.toString()));
		request.setHeaders(null);
		request.setUploadFiles(null);
		request.setParams(parameters);
		request.setMethod(MXMethod.GET);
		request.setApi(MXInterface.GET_USER_IDS_BY_LOGINNAMES);
		BaseViewPresenter presenter = new BaseViewPresenter() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				JSONObject json = (JSONObject) response;
					// parsePersons returns an empty list for a null body or a missing items field,
					// so this success hands over a list rather than null.
					List<WBPersonPO> persons = parsePersons(mContext, json);
					mCallBack.success(persons);

			}
		};
		presenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		requestTask.execute(request);

	}

	/**
	 * 用户登出
	 */
	public void signOut(Context context, ApiCallback callback) {
		@SuppressWarnings("rawtypes")
		List<NameValuePair> parameters = new ArrayList<>();
		ApiRequest request = new ApiRequest();
		request.setMethod(MXMethod.DELETE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with an empty string turns a null device id into the text null in the
		// sign-out path instead of throwing.
		String tmDevice = "" + tm.getDeviceId();
		request.setApi(MXInterface.SIGNOUT.insertParam(tmDevice));
		request.setHeaders(null);
		request.setUploadFiles(null);
		request.setParams(parameters);

		BaseViewPresenter basePresenter = new BaseViewPresenter() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				// The raw response is passed to the callback unconverted.
				mCallBack.success(response);
			}
		};
		basePresenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(basePresenter);
		requestTask.execute(request);
	}

	/**
	 * 用户验证接口
	 */
	public void ping(ApiCallback callback) {
		// No parameters, headers or files are sent; the raw response is passed straight through.
		ApiRequest request = new ApiRequest();
		request.setMethod(MXMethod.GET);
		request.setApi(MXInterface.PING);
		request.setHeaders(null);
		request.setUploadFiles(null);
		request.setParams(null);
		BaseViewPresenter basePresenter = new BaseViewPresenter() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}
		};
		basePresenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(basePresenter);
		requestTask.execute(request);
	}

	/**
	 * 重置密码
	 */
	 public void resetPassword(String currentPassword,String newPassword,ApiCallback callback){
		 ApiRequest request=new ApiRequest();
		 List<NameValuePair> parameters = new ArrayList<>();
		 parameters.add(new BasicNameValuePair("current_pwd", currentPassword));
		 parameters.add(new BasicNameValuePair("new_pwd", newPassword));
		 request.setHeaders(null);
		 request.setUploadFiles(null);
		 request.setParams(parameters);
		 request.setMethod(MXMethod.POST);
		 request.setApi(MXInterface.RESET_PASSWORD);

		 BaseViewPresenter presenter=new BaseViewPresenter() {
			 @Override
			 public void failure(MXError error) {
				 mCallBack.failure(error);
			 }

			 @Override
			 public void success(Object response) {
				 // The raw response is passed through unchanged.
				 mCallBack.success(response);
			 }
		 };
		 presenter.setViewCallBack(callback);
		 MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		 requestTask.execute(request);
	 }

    /**
     * OCU使用SSO接口
     */
	 public void getOcuSsoToken(final String key, final String ocuID,ApiCallback callback){
        ApiRequest request=new ApiRequest();
		 request.setMethod(MXMethod.GET);
		 // Only the OCU id goes into the path; key is used solely to file the returned token in
		 // DataCache.
		 request.setApi(MXInterface.OCU_SSO_TOKEN.insertParam(ocuID));
		 request.setHeaders(null);
		 request.setUploadFiles(null);
		 BaseViewPresenter presenter =new BaseViewPresenter() {
			 @Override
			 public void failure(MXError error) {
				 mCallBack.failure(error);
			 }

			 @Override
			 public void success(Object response) {
				 JSONObject json=(JSONObject)response;
				 if (json!=null){
				 	String ssoToken = json.getString("sso_token");
					 // A missing or empty sso_token is reported as success(null) and nothing is
					 // cached.
					 if (ssoToken!=null&&!"".equals(ssoToken)) {
						 DataCache.getInstance().saveOcuSsoToken(key, ocuID, ssoToken);
						 mCallBack.success(ssoToken);
						 return;
					 }
				 }
				 mCallBack.success(null);

			 }
		 };
		 presenter.setViewCallBack(callback);
		 MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		 requestTask.execute(request);
	}

	/**
	 * 更改账号资料
	 */
	 public void saveAccountInfo(String param,String method,ApiCallback callback){
		List<NameValuePair> parameters = new ArrayList<>();
		// method is the form field name and param is its value; for example, method signature with
		// param hi sends signature=hi.
		parameters.add(new BasicNameValuePair(method,param));
		ApiRequest request=new ApiRequest();
		request.setMethod(MXMethod.PUT);
		// The path needs the current identity id, so a current user must already be cached in
		// DataCache, or this line throws before any request is made.
		request.setApi(MXInterface.SAVE_ACCOUNT_INFO.insertParam(DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId()));
		request.setHeaders(null);
		request.setUploadFiles(null);
		request.setParams(parameters);
		 BaseViewPresenter presenter = new BaseViewPresenter() {
			 @Override
			 public void failure(MXError error) {
				 mCallBack.failure(error);
			 }

			 @Override
			 public void success(Object response) {
				 mCallBack.success(response);
			 }
		 };
		presenter.setViewCallBack(callback);
		 MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		 requestTask.execute(request);

	}

	/**
	 * 获得所有数据
	 */
	public void syncAllData(ApiCallback callback){
		ApiRequest request = new ApiRequest();
		request.setMethod(MXMethod.GET);
		request.setApi(MXInterface.SYNC_ALL_DATA_FROM_SERVER);
		request.setHeaders(null);
		request.setUploadFiles(null);
		BaseViewPresenter presenter = new BaseViewPresenter() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
			@Override
			public void success(Object response) {
				// With no body or no cached current user, the sync ends with success(null) before
				// any parsing.
				if(response == null || DataCache.getInstance().getCurrentUser() == null){
					mCallBack.success(null);
					return;
				}
				Map<String,String> networkIdentifyMap = DataCache.getInstance().getCurrentUser().getNetworkIdentifyMap();
				// The response is cast to a JSON array holding one object per network.
				JSONArray jsonArray = (JSONArray) response;
				for(int i = 0;i < jsonArray.size();i++){
					JSONObject object = (JSONObject) jsonArray.get(i);
					int network_id = object.getIntValue("network_id");
					// Only networks present in the current user's network identity map are synced.
					// The mapped value is this user's id on that network and must parse as an
					// integer, or Integer.parseInt throws.
					if(networkIdentifyMap.containsKey(String.valueOf(network_id))){
						String currentUserId = networkIdentifyMap.get(String.valueOf(network_id));
						JSONObject subscriptions = object.getJSONObject("subscriptions");
						// Each helper returns early on a null or empty array, so an empty category
						// leaves that part of the cached data untouched.
						if(subscriptions!=null) {
							JSONArray apps = subscriptions.getJSONArray("apps");
							syncApps(mContext, Integer.parseInt(currentUserId), apps);
							JSONArray ocus = subscriptions.getJSONArray("ocus");
							syncOcus(mContext, Integer.parseInt(currentUserId), ocus);
							JSONArray close_frineds = subscriptions.getJSONArray("close_friends");
							syncCloseFriends(mContext, Integer.parseInt(currentUserId), close_frineds);
						}
					}
				}
				// Success carries no data; the synced results are read back from the local stores.
				mCallBack.success(null);


			}
		};
		presenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		requestTask.execute(request);


	}
	/**
	 * 修改个人头像
	 */
	public void uploadAvatar(final String path,ApiCallback callback){

		ApiRequest request = new ApiRequest();
		request.setMethod(MXMethod.POST);
		request.setApi(MXInterface.UPLOAD_HEADER);
		request.setHeaders(null);
		List<UploadFile> fileList = new ArrayList<>();
		// The path is wrapped in a File without an existence check before being attached as the
		// only upload.
		UploadFile uploadFile = new UploadFile(new File(path));
		fileList.add(uploadFile);
		request.setUploadFiles(fileList);
		BaseViewPresenter presenter = new BaseViewPresenter() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				JSONArray array = (JSONArray) response;
                // The new avatar is the normal_url of the first array element, and the callback is
                // reached only through this non-empty branch.
                if(array!=null&&array.size()>0){
					String imageUrl = array.getJSONObject(0).getString("normal_url");
					UserAccount currentUser = DataCache.getInstance().getCurrentUser();
					// The identity in the identity map for the current network and the current
					// identity both get the new URL before the user is saved back, so either
					// lookup returns it.
					UserIdentity identity = currentUser.getIdentityMap().get(String.valueOf(currentUser.getCurrentIdentity().getNetwork_id()));
					currentUser.getCurrentIdentity().setAvatar_url(imageUrl);
					identity.setAvatar_url(imageUrl);
					DataCache.getInstance().saveUser(currentUser);
					mCallBack.success(imageUrl);
                }

			}
		};
		presenter.setViewCallBack(callback);
		MXAsyncRequestTask requestTask = new MXAsyncRequestTask(presenter);
		requestTask.execute(request);

	}
     /**
      * Reconciles one user id's cached apps with the server list. Every server app is written
      * through insertAppInfos, cached apps whose app_id matches a server app are struck from
      * oldApps, and the cached apps left over are deleted. A null or empty array returns before
      * any change.
      */
     private void syncApps(Context context,int current_user_id,JSONArray array){
		 if (array==null||array.size()==0){
			 return;
		 }
		 AppStoreService service=new AppStoreService();
		 List<AppInfo> oldApps = service.getCachedApps(context, current_user_id);
		 List<AppInfo> newApps=new ArrayList<>();
		 for (Object item:array){
			 JSONObject json=(JSONObject)item;
			 AppInfo appInfo=new AppInfo();
			 appInfo.setAndroid_launcher(json.getString("android_launcher"));
			 appInfo.setDescription(json.getString("description"));
			 appInfo.setApp_id(json.getString("app_id"));
			 appInfo.setType(json.getIntValue("type"));
			 appInfo.setOid(json.getIntValue("id"));
			 appInfo.setAvatar_url(json.getString("avatar_url"));
			 appInfo.setIs_default_install(json.getBooleanValue("is_default_install"));
			 appInfo.setName(json.getString("name"));
			 appInfo.setNetwork_id(json.getIntValue("network_id"));
			 appInfo.setPackage_name(json.getString("package_name"));
			 appInfo.setUpgrade_info_url(json.getString("upgrade_info_url"));
			 appInfo.setUrl(json.getString("url"));
			 appInfo.setCurrent_user_id(current_user_id);
			 appInfo.setShow_in_flipper(json.getBooleanValue("show_in_flipper"));
			 appInfo.setVersion(json.getString("version"));
			 appInfo.setVersion_code(json.getIntValue("version_code"));
			 newApps.add(appInfo);
		 }
		 if (newApps.isEmpty()){
			 return;
		 }
		 List<AppInfo> needUpsertApps=new ArrayList<>();
		 for (int i=0;i<newApps.size();i++){
			 AppInfo appInfo=newApps.get(i);
			 String new_app_id = appInfo.getApp_id();
             if (oldApps!=null&&!oldApps.isEmpty()) {
				 for (int j = 0; j < oldApps.size(); j++) {
					 AppInfo oldApp = oldApps.get(j);
					 // Only the first cached app with the same non-empty app_id is struck. A
					 // cached app with a null or empty app_id never matches, so it stays in
					 // oldApps and is deleted below.
					 if (oldApp.getApp_id() != null && !"".equals(oldApp.getApp_id()) && oldApp.getApp_id().equals(new_app_id)) {
						 oldApps.remove(oldApp);
						 break;
					 }
				 }
			 }
			 // Every server app is queued whether or not it matched, so both new and
			 // already-cached apps pass through insertAppInfos.
			 needUpsertApps.add(appInfo);
		 }
		 if (!needUpsertApps.isEmpty()){
			 DBStoreHelper.getInstance(context).insertAppInfos(needUpsertApps);
		 }
		 // apps still left in the old list were not returned by the server
		 if (oldApps!=null&&!oldApps.isEmpty()){
			 DBStoreHelper.getInstance(context).deleteAppInfos(oldApps);
		 }
		 // Requires a cached current user. The refresh broadcast goes out only when the synced id
		 // is the current identity, and only to receivers holding the app signature permission.
		 int currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
		 if (current_user_id==currentUserId){
			 Intent intent = new Intent("com.welbefen.appstore.refresh");
			 intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
			 context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

		 }

	}
      /**
       * Stores the non-empty module names joined by commas under user_id; for example, chat, an
       * empty entry and mail become chat,mail. PreferenceHelper.clear runs first, even when array
       * is null or empty, and in that case nothing is stored afterward.
       */
      private void saveValidModules(Context context,JSONArray array ,int user_id){
		  PreferenceHelper.clear();
		  if (array!=null&&array.size()>0){
			  StringBuffer buffer=new StringBuffer();
			  for (int i=0;i<array.size();i++){
				  String modules=array.getString(i);
				  if (modules==null||"".equals(modules)){
					  continue;
				  }
				  buffer.append(modules).append(",");
			  }
			  String toString=buffer.toString();
			  // Strips the trailing comma; if every entry was empty, the buffer stays empty and an
			  // empty string is stored.
			  if (toString.indexOf(",")!=-1){
				  toString=toString.substring(0,toString.length()-1);
			  }
			  PreferenceDatabase.getInstance(context).setUserLicenseFeature(toString,user_id);
		  }
	  }
	/**
	 * Reconciles a user's OCU owner records with the server list. Cached owners whose
	 * public_person_id matches a server id are struck from oldOcus. Each server entry becomes an
	 * owner with role code 3; these owners are upserted and then applied to any existing
	 * conversations. Cached owners left unmatched are deleted last.
	 */
	private void syncOcus(Context context,int current_user_id,JSONArray array){
		if (array==null||array.size()==0){
			return;
		}
		ConversationService service = new ConversationService();
		List<ConversationOCUOwner> oldOcus = service.getOcuOwners(context, current_user_id, "1");
		List<JSONObject> newJson=new ArrayList<>();
		List<ConversationOCUOwner> newOcus=new ArrayList<>();
		List<ConversationOcuInfo> ocuInfos=new ArrayList<>();
		for (int i=0;i<array.size();i++){
			JSONObject json = (JSONObject)array.get(i);
			int ocuID = json.getIntValue("id");
			if (oldOcus!=null&&!oldOcus.isEmpty()){
                for (int j=0;j<oldOcus.size();j++){
					ConversationOCUOwner oldOcu = oldOcus.get(j);
					// Matching is by numeric id and strikes only the first cached owner with that
					// id.
					if (oldOcu.getPublic_person_id()==ocuID){
						oldOcus.remove(oldOcu);
						break;
					}
				}
			}
			newJson.add(json);
		}
		for (int i=0;i<newJson.size();i++){
			JSONObject json = newJson.get(i);
			ConversationOCUOwner ocuOwner=new ConversationOCUOwner();
			ocuOwner.setRole_code(3);
			ocuOwner.setPublic_person_id(json.getIntValue("id"));
			ocuOwner.setAvatar_url(json.getString("avatar_url"));
			ocuOwner.setPerson_name(json.getString("name"));
			ocuOwner.setCurrent_user_id(current_user_id);
			ocuOwner.setTop_display_order(json.getIntValue("top_display_order"));
			// Each OCU is also saved as a cached person parsed from the same JSON.
			CachePerson cachePerson=new CachePerson().parseJson(json);
			CachePersonManager.getInstance(context).savePerson(cachePerson);
			JSONObject catalogJson= json.getJSONObject("category");
			if (catalogJson!=null){
				ConversationCatalog catalog=null;
				int id=catalogJson.getIntValue("id");
				// A catalog id of 0 or below, or exactly 1, is not parsed, so the owner keeps its
				// default catalog id and notify flag. An id of 5, for example, is parsed, cached
				// and copied onto the owner.
				if (id>0&&id!=1) {
					catalog=new MessageParser().parseCatalog(catalogJson);
				}
				if (catalog!=null) {
					DataCache.getInstance().saveCatalog(catalog);
					ocuOwner.setCatalog_id(catalog.getId());
					ocuOwner.setCatalog_notify(catalog.isNotify());
				}
			}
			JSONObject ocuJson = json.getJSONObject("ocu_info");
			if (ocuJson!=null){
				ConversationOcuInfo ocuInfo=new ConversationOcuInfo();
				// The owner records the info's id and type as strings; ocuInfos collects only the
				// entries that carried ocu_info.
				ocuInfo.construct(ocuJson);
				ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
				ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
				ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
				ocuInfos.add(ocuInfo);
			}
			newOcus.add(ocuOwner);
		}
		if (!newOcus.isEmpty()){
           DBStoreHelper.getInstance(context).upsertOcuOwners(newOcus);
			boolean needBroadcast=false;
           for (ConversationOCUOwner ocuOwner:newOcus){
                Conversation conversation=DBStoreHelper.getInstance(context).getConversationByOcu(ocuOwner.getPublic_person_id(), ocuOwner.getCurrent_user_id());
				if (conversation!=null){
					needBroadcast=true;
					// An existing conversation takes the owner's top display order.
					if (conversation.getDisplay_order()!=ocuOwner.getTop_display_order()){
						conversation.setDisplay_order(ocuOwner.getTop_display_order());
					}
					// Category rule: a conversation that already has a category gets the owner's
					// catalog id when it is positive and loses its category otherwise; one without
					// a category gains it only when the id is positive. For example, category 7
					// with catalog 0 becomes null, and no category with catalog 4 becomes 4.
					if (conversation.getCategory_id()!=null&&!"".equals(conversation.getCategory_id())){
						if (ocuOwner.getCatalog_id()>0){
						conversation.setCategory_id(String.valueOf(ocuOwner.getCatalog_id()));}
						else{
							conversation.setCategory_id(null);
						}
					}else{
						if (ocuOwner.getCatalog_id()>0){conversation.setCategory_id(String.valueOf(ocuOwner.getCatalog_id()));}
					}
					// The image cache key is the server host followed directly by the
					// conversation's avatar path.
					KitUtils.refreshImageCache(MXKit.getInstance().getKitConfiguration().getServerHost()+conversation.getAvatar_url());
					DBStoreHelper.getInstance(context).saveConversation(conversation,false);
					DBStoreHelper.getInstance(context).updateInterlocutorNames(conversation);
				}
		   }
			int currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
           // The message cache is cleared and the list refresh broadcast sent only if at least one
           // matching conversation was found and the synced id is the current identity.
           if (needBroadcast&&current_user_id==currentUserId&&context!=null){
			   ConversationMessageCache.getInstance().clear();
			   Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
			   context.sendBroadcast(intent);
			   KitUtils.refreshConversationBadge(context, false);

		   }
		}
		// Only OCUs that carried ocu_info are written to both DataCache lists for this user.
		if (!ocuInfos.isEmpty()){
			DataCache.getInstance().saveOcuInfoList(ocuInfos,current_user_id);
            DataCache.getInstance().saveOcuCacheList(ocuInfos, current_user_id);
		}
		// Owners absent from the server list are deleted after all upserts and conversation
		// updates.
		if (oldOcus!=null&&!oldOcus.isEmpty()){
			DBStoreHelper.getInstance(context).deleteOcuOwners(oldOcus);
		}
	}
	/**
	 * Applies the same reconciliation to close friends: parsed contacts are matched by person_id
	 * against the cached VIP contacts, all parsed contacts go to replaceVipContacts, and unmatched
	 * cached ones are deleted. The cast below assumes every parsed contact is a ContactPeople.
	 */
	private void syncCloseFriends(Context context,int current_user_id,JSONArray array){
		 if (array==null||array.size()==0){
			 return;
		 }
		ContactParser service=new ContactParser();
		 List<IContact> close_friends = service.parseContacts(array,-999);
		 if (close_friends.isEmpty()){
			 return;
		 }
		ContactService contactService=new ContactService();
		List<ContactPeople> oldFriends = contactService.getVipContacts(context, current_user_id);
		List<ContactPeople> newFriends=new ArrayList<>();
		for (int i=0;i<close_friends.size();i++){
			ContactPeople people= (ContactPeople) close_friends.get(i);
			int person_id = people.getPerson_id();
			if (oldFriends!=null&&!oldFriends.isEmpty()){
				for (int j=0;j<oldFriends.size();j++){
					ContactPeople oldFriend = oldFriends.get(j);
					if (oldFriend.getPerson_id()==person_id){
						oldFriends.remove(oldFriend);
						break;
					}
				}

			}
			newFriends.add(people);
		}
		if (!newFriends.isEmpty()){
			DBStoreHelper.getInstance(context).replaceVipContacts(newFriends,current_user_id);
		}
		if (oldFriends!=null&&!oldFriends.isEmpty()){
			DBStoreHelper.getInstance(context).deleteVipContacts(oldFriends,current_user_id);
		}
	}


     /**
      * Builds the account, then for each entry in users adds the parsed identity and a network
      * record that points at that identity's id, and refreshes the cached person. Returns null for
      * null json or when the parser yields no account; in that case nothing is cached.
      */
     private UserAccount parseUserAccount(Context context,JSONObject json){
		 if (json==null){
			 return null;
		 }
		 UserBeanParser parser=new UserBeanParser();
		 UserAccount account = parser.parseUserAccount(json);
		 if (account!=null){
			 JSONArray users = json.getJSONArray("users");
			 if (users!=null&&!users.isEmpty()){
				 for (Object item:users){
					 JSONObject userJson=(JSONObject)item;
					 UserIdentity identity = parser.parseIdentity(context, userJson);
					 WBNetworkPO networkInfo;
					 if(identity != null){
						 account.addUserIdentify(identity);
						 networkInfo = new WBNetworkPO();
						 networkInfo.setId(identity.getNetwork_id());
						 networkInfo.setName(identity.getNetwork_name());
						 networkInfo.setIs_external(identity.isExternal_network());
						 networkInfo.setWith_user_id(identity.getId());
						 account.addNetworkInfo(networkInfo);

						 // An already-cached person is updated in place, so fields not set here
						 // keep their values; the login name is attached only for the home
						 // identity.
						 CachePerson person = PersonCache.getInstance().getPerson(context,identity.getId());
						 if(person==null){
							 person = new CachePerson();
						 }
						 person.setPersonID(identity.getId());
						 person.setName(identity.getName());
						 person.setAvatar_url(identity.getAvatar_urlForDB());
						 if(identity.isHome_user()){
							 person.setLogin_name(account.getLogin_name());
						 }
						 CachePersonManager.getInstance(context).savePerson(person);
						 // A positive unseen following count marks circle content unread for that
						 // identity's id.
						 if (identity.getFollowing_feed_unseen_count() > 0) {
							 PreferenceDatabase.getInstance(context).setCircleUnread(String.valueOf(identity.getId()));
						 }
					 }
				 }
			 }
			 // keep the previously selected network identity if it still exists
			 UserAccount oldUser= null;
			 try {
				 // A cached object of another type is caught and treated as if there were no
				 // previous user.
				 oldUser = (UserAccount) KitUtils.readCachedObject("user");
			 } catch (ClassCastException exception){
				 exception.printStackTrace();
			 }
			 if (oldUser!=null&&oldUser.getCurrentIdentity()!=null&&account.getIdentityMap().containsKey(String.valueOf(oldUser.getCurrentIdentity().getNetwork_id()))){
				 account.setCurrentIdentity(account.getIdentityMap().get(String.valueOf(oldUser.getCurrentIdentity().getNetwork_id())));
			 }
			 // The account is saved as the current user whether or not the previous identity was
			 // restored; if it was not, the account keeps the current identity the parser gave it.
			 DataCache.getInstance().saveUser(account);
		 }
		 return account;


	 }
    /**
     * Maps each entry in items to a WBPersonPO and also saves it to the person cache; a null body
     * or missing items gives an empty list.
     */
    protected List<WBPersonPO> parsePersons(Context context,JSONObject datas){
         JSONArray items= datas == null ? null : (JSONArray) datas.get("items");
		 List<WBPersonPO> persons=new ArrayList<>();
		 if (items == null) {
			 return persons;
		 }
		 for (Object item:items){
			 JSONObject json=(JSONObject)item;
			 WBPersonPO person = new WBPersonPO().mapToBean(json);
			 persons.add(person);
			 CachePerson cachePerson = new CachePerson().parseJson(json);
			 CachePersonManager.getInstance(context).savePerson(cachePerson);
		 }
		 return persons;

	 }



}

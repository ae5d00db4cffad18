/*
 * Wraps the app store endpoints. Each public method builds an ApiRequest, puts its result handling
 * in an anonymous BaseViewPresenter and runs it on an MXAsyncRequestTask, so results reach the
 * caller's ApiCallback asynchronously. loadCurrentNetworkApps chains onto requestApps, which turns
 * the returned JSON array into AppInfo objects. Its own callback then brings the local app table
 * in DBStoreHelper into line with the server list and broadcasts a refresh. checkAppUpgrade
 * compares a server version code with the installed one, requestAppSsoToken stores a fetched token
 * in DataCache, and recordAppLaunch reports a launch without involving any caller callback.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppStoreService {

    /**
     * Fetches the user's apps from the server and makes the local app table match them. The cached
     * list is read before the request, every app the server still returns is struck from that
     * list, and whatever remains is deleted after the new list is inserted.
     */
    public void loadCurrentNetworkApps(final Context context, final int currentUserId, int timeout, final ApiCallback mCallback) {
        // Read once before the request goes out. The callback below removes entries from this
        // list, so after its loop the list holds only cached apps the server did not return.
        final List<AppInfo> cachedApps = getCachedApps(context, currentUserId);
        ApiCallback tempCallback = new ApiCallback(context) {
            @Override
            public void success(Object result) {
                // requestApps passes null for both a null and an empty server array, so in either
                // case the database, the broadcast and the caller's callback are all left
                // untouched.
                if (result == null) {
                    return;
                }
                // requestApps fills an ArrayList of AppInfo, so this cast holds for results coming
                // from it.
                ArrayList<AppInfo> list = (ArrayList<AppInfo>) result;

                ArrayList<AppInfo> persistApps = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AppInfo app = list.get(i);
                    String appId = app.getApp_id();

                    if(cachedApps != null){
                        if (!cachedApps.isEmpty()) {
                            // Linear search by app_id. For example, cached [a, b, c] and server
                            // [a, c] leave [b] after the outer loop, so b is the entry deleted
                            // below. Cached entries with a null or empty app_id never match and
                            // always stay in the list.
                            for (int j = 0; j < cachedApps.size(); j++) {
                                AppInfo remoteApp = cachedApps.get(j);
                                if (remoteApp.getApp_id() != null
                                        && !"".equals(remoteApp.getApp_id())) {
                                    if (remoteApp.getApp_id().equals(appId)) {
                                        // Removing inside the indexed loop works only because
                                        // break follows at once; continuing would skip the element
                                        // shifted into index j.
                                        cachedApps.remove(remoteApp);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Every server app is added, whether or not it was already cached, so
                    // insertAppInfos receives the full server list.
                    persistApps.add(app);

                }
                if (!persistApps.isEmpty()) {
                    DBStoreHelper.getInstance(this.mContext).insertAppInfos(persistApps);
                }
                // Cached apps not returned by the server any more are removed
                if(cachedApps != null){
                    // persistApps mirrors the server list, so stale entries are deleted only when
                    // the server actually sent apps.
                    if (!persistApps.isEmpty()) {
                        DBStoreHelper.getInstance(this.mContext).deleteAppInfos(cachedApps);
                    }
                }

                UserAccount currentUser = DataCache.getInstance().getCurrentUser();
                // The broadcast fires only if the identity this load was made for is still the
                // current one. A late response for an identity the user has switched away from
                // still updates the database, but no refresh is broadcast.
                if (currentUser != null && currentUserId == currentUser.getCurrentIdentity()
                                      .getId()) {
                    Intent intent = new Intent("com.welbefen.appstore.refresh");
                    intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
                    // The broadcast is sent with the app's signature permission, so only receivers
                    // holding that permission get the refresh.
                    context.sendBroadcast(intent, MXKit.getInstance()
                                                       .getAppSignaturePermission());
                }

                if (mCallback != null) {
                    // The caller gets the full server list, not the pruned cache list.
                    mCallback.success(result);
                }

            }

            @Override
            public void failure(MXError mxError) {
                // A failure only logs and forwards the error; the database is not touched.
                Log.i("[AppCenterService]", "[loadCurrentNetworkApps]init load apps error!");
                if (mCallback != null) {
                    mCallback.failure(mxError);
                }
            }
        };
        requestApps(MXInterface.APPSTORE_APPS_MINE, currentUserId, timeout, tempCallback);
    }

    /**
     * Issues a GET on the given interface and converts the JSON array response into AppInfo
     * objects. Each object is stamped with currentUserId so the stored rows belong to that user. A
     * timeout of -1 leaves the request's default timeout in place.
     */
    public void requestApps(final MXInterface mxInterface, final int currentUserId, int timeout, ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setHeaders(null);
        apiRequest.setMethod(MXMethod.GET);
        apiRequest.setInterface(mxInterface);

        if (timeout != -1) {
            apiRequest.setTimeout(timeout);
        }

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object object) {
                // A null or empty array reaches the callback as null rather than as an empty list.
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray == null) {
                    mCallBack.success(null);
                    return;
                }
                if (jsonArray == null || jsonArray.size() == 0) {
                    mCallBack.success(null);
                    return;

                }

                // fastjson's getIntValue and getBooleanValue return 0 and false for missing keys,
                // and getString returns null, so absent fields become defaults rather than errors.
                List<AppInfo> result = new ArrayList();
                for (Object item : jsonArray) {
                    JSONObject jsonObject = (JSONObject) item;
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAndroid_launcher(jsonObject.getString("android_launcher"));
                    appInfo.setDescription(jsonObject.getString("description"));
                    appInfo.setApp_id(jsonObject.getString("app_id"));
                    appInfo.setType(jsonObject.getIntValue("type"));
                    // The server's numeric id goes into oid; app_id is the separate string key
                    // used when matching against the cache.
                    appInfo.setOid(jsonObject.getIntValue("id"));
                    appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                    appInfo.setIs_default_install(jsonObject.getBooleanValue("is_default_install"));
                    appInfo.setName(jsonObject.getString("name"));
                    appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
                    appInfo.setPackage_name(jsonObject.getString("package_name"));
                    appInfo.setUpgrade_info_url(jsonObject.getString("upgrade_info_url"));
                    appInfo.setUrl(jsonObject.getString("url"));
                    // Not part of the JSON. It comes from the caller so that getCachedApps can
                    // later read the rows back per user.
                    appInfo.setCurrent_user_id(currentUserId);
                    appInfo.setShow_in_flipper(jsonObject.getBooleanValue("show_in_flipper"));
                    appInfo.setVersion(jsonObject.getString("version"));
                    appInfo.setVersion_code(jsonObject.getIntValue("version_code"));

                    result.add(appInfo);
                }

                mCallBack.success(result);
            }
        };
        // The overrides above report through the presenter's mCallBack, and this hands the
        // caller's callback to the presenter before the task starts.
        baseViewPresenter.setViewCallBack(mCallback);
        MXAsyncRequestTask asyncTask = new MXAsyncRequestTask(baseViewPresenter);
        asyncTask.execute(apiRequest);
    }

    /**
     * Asks the server about newer builds of appId, sending the installed version_code as a query
     * parameter. On success the callback always receives an AppUpgradeInfo, filled in when the
     * server's version is newer and left at its defaults otherwise.
     */
    public void checkAppUpgrade(String appId, int version_code, ApiCallback mCallback) {

        // The success method below declares its own version_code, which shadows the parameter, so
        // the installed value is kept under this name.
        final int installedVersionCode = version_code;
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setHeaders(null);
        apiRequest.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("version_code", version_code + ""));
        apiRequest.setParams(params);
        // appId goes into the request path through insertParam; only version_code is sent as a
        // parameter.
        apiRequest.setInterface(MXInterface.COMMON_SERVER_REQUEST.insertParam(appId));
        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                AppUpgradeInfo pInfo = new AppUpgradeInfo();
                if (object != null) {
                    JSONObject jsonObject = (JSONObject) object;
                    int version_code = jsonObject.getIntValue("version_code");
                    // Only a strictly newer build counts. With installed 5, a server value of 7
                    // fills the object, while 5 or 4 leaves it at its defaults.
                    if (version_code > installedVersionCode) {
                        pInfo.setNeedUpgrade(true);
                        pInfo.setApp_name(jsonObject.getString("app_name"));
                        // created_at is reformatted with the pattern yyyy-M-d, which drops leading
                        // zeros from month and day.
                        String updateTime = DateUtils.formatDateString(jsonObject.getString("created_at"),
                                "yyyy-M-d");
                        pInfo.setUpdateTime(updateTime);
                        pInfo.setSize(jsonObject.getLongValue("size"));
                        pInfo.setFingerprint(jsonObject.getString("fingerprint"));
                        pInfo.setVersion(jsonObject.getString("version"));
                        pInfo.setVersion_code(version_code);
                        pInfo.setDescription(jsonObject.getString("description"));
                        pInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));
                        pInfo.setApp_id(jsonObject.getString("app_id"));
                        pInfo.setMandatoryUpgrade(jsonObject.getBooleanValue("mandatory_upgrade"));
                        // The smart fields are set, and smartUpgrade is set to true, only when
                        // smart_url is non-empty; otherwise the caller has only upgrade_url.
                        if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                            pInfo.setSmart_url(jsonObject.getString("smart_url"));
                            pInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                            pInfo.setSmartUpgrade(true);
                        }
                    }
                }
                mCallBack.success(pInfo);
            }
        };
        baseViewPresenter.setViewCallBack(mCallback);
        MXAsyncRequestTask asyncTask = new MXAsyncRequestTask(baseViewPresenter);
        asyncTask.execute(apiRequest);
    }

    /**
     * Deletes an app from the user's list. The app id goes into the URL path, and the server
     * response is passed to the caller unchanged.
     */
    public void removeApp(String appid, ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethod(MXMethod.DELETE);
        apiRequest.setParams(null);
        apiRequest.setInterface(MXInterface.APPSTORE_APPS_MINE_DELETE.insertParam(appid));
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        baseViewPresenter.setViewCallBack(mCallback);
        new MXAsyncRequestTask(baseViewPresenter).execute(new ApiRequest[] { apiRequest });

    }

    /**
     * POSTs the app_id to add the app to the user's list and forwards the server response
     * unchanged.
     */
    public void addApp(String appid, int networkId, ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);
        apiRequest.setMethod(MXMethod.POST);
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("app_id", appid));
        apiRequest.setParams(pairList);

        apiRequest.setInterface(MXInterface.APPSTORE_APPS_MINE_ADD);
        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                if (object != null) {
                    mCallBack.success(object);

                } else {
                    mCallBack.success(object);
                }
            }
        };
        baseViewPresenter.setViewCallBack(mCallback);
        new MXAsyncRequestTask(baseViewPresenter).execute(new ApiRequest[] { apiRequest });

    }

    /**
     * Requests a single sign-on token for appId. A non-empty token is saved in DataCache and then
     * handed to the caller, while a missing or empty token is reported as success(null).
     */
    public void requestAppSsoToken(final String appId, final ApiCallback mCallback) {
        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                if (jsonObject != null) {
                    String appSsoToken = jsonObject.getString("sso_token");
                    if (appSsoToken != null && !"".equals(appSsoToken)) {
                        UserAccount currentAccount = DataCache.getInstance()
                                                              .getCurrentUser();
                        // With no current user, the token is neither saved nor handed on, and the
                        // callback is not called.
                        if (currentAccount == null) {
                            return;
                        }
                        int currentIdentityId = currentAccount.getCurrentIdentity()
                                                              .getId();
                        // Keyed by identity id and app id, so each identity keeps its own token
                        // for each app.
                        DataCache.getInstance()
                                 .saveAppSsoToken(currentIdentityId, appId, appSsoToken);
                        mCallBack.success(appSsoToken);
                        return;
                    }
                }
                mCallBack.success(null);
            }
        };

        ApiRequest apiRequest = new ApiRequest();
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("app_id", appId));
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);
        apiRequest.setParams(pairList);
        apiRequest.setMethod(MXMethod.POST);
        apiRequest.setInterface(MXInterface.APP_SSO_TOKEN);

        baseViewPresenter.setViewCallBack(mCallback);
        MXAsyncRequestTask asyncTask = new MXAsyncRequestTask(baseViewPresenter);
        asyncTask.execute(apiRequest);

    }

    public List<AppInfo> getCachedApps(Context context, final int currentUserId) {
        // Reads the apps stored for this user id; loadCurrentNetworkApps calls this before each
        // fetch to learn which rows may need deleting.
        return DBStoreHelper.getInstance(context).getAppInfos(currentUserId);
    }

    /**
     * 上报应用到后台
     *
     * @param context
     * @param appId
     */
    public void recordAppLaunch(Context context, final int appId) {

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setHeaders(null);
        apiRequest.setMethod(MXMethod.GET);
        // The path is built from the constant 1 and the app id; the request carries no parameters.
        apiRequest.setInterface(MXInterface.ANALYSIS.insertParam(String.valueOf(1), String.valueOf(appId)));

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            // Failures are ignored and success only logs, so a launch report never reaches any
            // caller.
            @Override
            public void failure(MXError error) {
            }

            @Override
            public void success(Object object) {

                LOG.i("AppCenterService", "analysys app success id is:" + appId);

            }

        };
        // There is no caller callback here, so a fresh ApiCallback built on the context fills the
        // presenter's slot.
        baseViewPresenter.setViewCallBack(new ApiCallback(context));
        MXAsyncRequestTask asyncRequestTask = new MXAsyncRequestTask(baseViewPresenter);
        asyncRequestTask.execute(apiRequest);
    }

}

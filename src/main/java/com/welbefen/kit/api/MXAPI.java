/*
 * Gives host apps one facade over the kit. Most methods check their arguments and forward to a
 * single shared internal service; the rest build an Intent and start a kit activity directly.
 * getInstance must run first, because it creates the static service and hands it the latest
 * Context. Until then the forwarding methods do nothing, or return false, zero or null. Share
 * methods store their payload in the cache singleton before starting the target screen, and picker
 * methods register a callback under a key that travels in the Intent.
 */
package com.welbefen.kit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.api.internal.MXCallbackHost;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.ContactsConfigActivity;
import com.welbefen.kit.internal.common.SystemChangePasswordActivity;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class MXAPI {
    /**
     * Created lazily by getInstance; the private constructor keeps this the only instance.
     */
    private static MXAPI instance;

    /**
     * Static rather than per-instance, so every caller shares one service, and its Context is
     * whichever one was passed to the most recent getInstance call.
     */
    private static MXInternalService mInternalService;

    private MXAPI() {
    }

    /**
     * Builds the instance and service on first use; later calls pass the new Context to the
     * existing service instead of creating another.
     */
    public static MXAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MXAPI();
        }
        if (mInternalService == null) {
            mInternalService = new MXInternalService(context);
        } else {
            mInternalService.setContext(context);
        }
        return instance;
    }

    public void changePassword(Context context) {
        Intent intent = new Intent(context, SystemChangePasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null or empty id array, or a missing service, returns without ever invoking the callback.
     */
    public void chat(String[] userId, MXApiCallback callBack) {
        if ((userId == null || userId.length == 0) || mInternalService == null)
            return;

        mInternalService.chat(userId, callBack);
    }

    /**
     * Returns false both when nothing is marked unread and when the service has not been created
     * yet.
     */
    public boolean checkNetworkCircleUnread(int networkId) {
        return mInternalService != null ? mInternalService.checkCircleUnreadMark(networkId) : false;
    }

    public void contactsConfig(Context context) {
        Intent intent = new Intent(context, ContactsConfigActivity.class);
        context.startActivity(intent);
    }

    /**
     * No argument checks here; validation, if any, is left to the service.
     */
    public void createGraph(Activity activity, ConversationGraph graph, String[] userIds, MXJsonCallBack callback) {
        if (mInternalService != null) {
            mInternalService.createGraph(activity, graph, userIds, callback);
        }
    }

    /**
     * Returns null when getInstance has not been called.
     */
    public MXCurrentUser currentUser() {
        return mInternalService != null ? mInternalService.getCurrentUser() : null;
    }

    public void forceRefreshCircle() {
        if (mInternalService != null) {
            mInternalService.forceRefreshCircle();
        }
    }

    public void getAppCenterInfos(AppInfoCallback callBack) {
        if (mInternalService != null) {
            mInternalService.getAppCenterInfos(callBack);
        }
    }

    /**
     * Passes every argument straight through, including nulls; without a service the callback is
     * never called.
     */
    public void invokeRequest(String method, String url, List<NameValuePair> params, TreeMap<String, String> headers, List<String> subUrls, MXRequestCallBack callBack) {
        if (mInternalService != null) {
            mInternalService.invokeRequest(method, url, params, headers, subUrls, callBack);
        }
    }

    /**
     * The three launchAppInfo overloads funnel into the four-argument form, defaulting data to
     * null and startWithAnim to false.
     */
    public void launchAppInfo(MXAppInfo appInfo, AppLaunchCallback callback) {
        launchAppInfo(appInfo, null, callback);
    }

    public void launchAppInfo(MXAppInfo appInfo, String data, AppLaunchCallback callback) {
        launchAppInfo(appInfo, data, false, callback);
    }

    public void launchAppInfo(MXAppInfo appInfo, String data, boolean startWithAnim, AppLaunchCallback callback) {
        if (mInternalService != null) {
            mInternalService.launchAppInfo(appInfo, data, startWithAnim, callback);
        }
    }

    /**
     * Ids of zero or below are ignored.
     */
    public void openConversation(int conversationId) {
        if (conversationId <= 0 || mInternalService == null)
            return;

        mInternalService.openConversation(conversationId);
    }

    /**
     * Both personInfo overloads silently reject null or empty ids; the callback type picks which
     * service overload answers.
     */
    public void personInfo(String userId, MXJsonCallBack callBack) {
        if (userId == null || "".equals(userId) || mInternalService == null)
            return;

        mInternalService.personInfo(userId, callBack);
    }

    public void personInfo(String userId, UserCallback callBack) {
        if (userId == null || "".equals(userId) || mInternalService == null)
            return;

        mInternalService.personInfo(userId, callBack);
    }

    /**
     * Same service query as queryNonCurrentNetworkChatUnread, but with the flag set to true here
     * and false there; both yield 0 without a service.
     */
    public int queryNetworkChatUnread(int networkId) {
        return mInternalService != null ? mInternalService.getConversationTotalUnreadMessageCount(true, networkId) : 0;
    }

    public int queryNonCurrentNetworkChatUnread(int networkId) {
        return mInternalService != null ? mInternalService.getConversationTotalUnreadMessageCount(false, networkId) : 0;
    }

    /**
     * Any exception from the service becomes false, as do a non-positive id and a missing service,
     * so true only means the call returned normally.
     */
    public boolean removeConversationMessage(int conversationId) {
        if (conversationId <= 0 || mInternalService == null)
            return false;
        try {
            mInternalService.removeConversationMessage(conversationId);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Null or empty numbers return without calling the callback.
     */
    public void requestSMSVerifyCode(String phoneNumber, MXApiCallback callBack) {
        if (phoneNumber == null || "".equals(phoneNumber) || mInternalService == null)
            return;

        mInternalService.requestSMSVerifyCode(phoneNumber, callBack);
    }

    public void resetPassword(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Final copy so the anonymous Runnable below can capture it.
        final Context ctx = context;
        // Switched on before startActivity so the flag is already set when the web screen
        // launches; the delayed task below turns it off again.
        AppUtils.setResetPasswordMode(context, true);
        Intent intent = new Intent(context, MXWebActivity.class);
        if (!url.startsWith("http")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }

        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", context.getResources().getString(R.string.mx_web_page_title_reset_password));
        // The toolbar and option menu are hidden while the page title stays visible.
        AppConfig appConfig = new AppConfig();
        appConfig.setHideOptionMenu(true);
        appConfig.setHideToolbar(true);
        appConfig.setHideWebViewTitle(false);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appConfig);
        context.startActivity(intent);

        // Posted on the main looper, so the reset runs on the UI thread 5000 ms later, whether or
        // not the web page is still open.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.setResetPasswordMode(ctx, false);
            }
        }, 5000);
    }

    /**
     * The callback is parked in the callback host and only its key goes into the Intent; if no key
     * comes back, no screen starts and the callback is never invoked.
     */
    public void selectAddressContacts(Context context, String title, AddressContactsCallback callBack) {
        String callbackKey = MXCallbackHost.getInstance().putCallback(callBack);
        if (callbackKey != null) {
            Intent intent = new Intent(context, App2AppBlankActivity.class);
            intent.putExtra("app2appType", 103);
            intent.putExtra("mxinterface_select_address_title", title);
            intent.putExtra("callbackKey", callbackKey);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same key handoff as selectAddressContacts; the two booleans and the title ride
     * along as extras for the blank activity.
     */
    public void selectUser(Context context, String title, boolean isCheckBox, boolean isSelectAll, UserCallback callBack) {
        String callbackKey = MXCallbackHost.getInstance().putCallback(callBack);
        if (callbackKey != null) {
            Intent intent = new Intent(context, App2AppBlankActivity.class);
            intent.putExtra("app2appType", 100);
            intent.putExtra("callbackKey", callbackKey);
            intent.putExtra("mxinterface_selectuser", isCheckBox);
            intent.putExtra("mxinterface_selectuser_all", isSelectAll);
            intent.putExtra("mxinterface_selectuser_title", title);
            context.startActivity(intent);
        }
    }

    public void setCircleAutoRefresh() {
        if (mInternalService != null) {
            mInternalService.setCircleAutoRefresh();
        }
    }

    /**
     * Returns quietly for a null Uri.
     */
    public void shareImageToChat(Context context, Uri fileUri) {
        if (fileUri == null) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        // The data-type extra follows the payload kind across the six text and image share
        // methods: 0 for text, 1 for one Uri, 2 for a list.
        intent.putExtra("app2app_data_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The Uri goes through the cache singleton, not as an extra, and is stored before
        // startActivity so it is in place when the screen opens.
        CacheCleaner.getInstance().putShareData(fileUri);
        context.startActivity(intent);
    }

    public void shareImageToCircle(Context context, Uri fileUri) {
        if (fileUri == null) {
            return;
        }
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        CacheCleaner.getInstance().putShareData(fileUri);
        context.startActivity(intent);
    }

    /**
     * Null or empty lists are ignored, so type 2 is only sent with at least one Uri.
     */
    public void shareImagesToChat(Context context, List<Uri> fileUriList) {
        if (fileUriList == null || fileUriList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The whole list is handed to the cache, so the selector reads it from there rather than
        // from the Intent.
        CacheCleaner.getInstance().putShareData(fileUriList);
        context.startActivity(intent);
    }

    public void shareImagesToCircle(Context context, List<Uri> fileUriList) {
        if (fileUriList == null || fileUriList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        CacheCleaner.getInstance().putShareData(fileUriList);
        context.startActivity(intent);
    }

    /**
     * Only null is rejected; an empty string is still shared.
     */
    public void shareTextToChat(Context context, String text) {
        if (text == null) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        CacheCleaner.getInstance().putShareData(text);
        context.startActivity(intent);
    }

    public void shareTextToCircle(Context context, String text) {
        if (text == null) {
            return;
        }
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        CacheCleaner.getInstance().putShareData(text);
        context.startActivity(intent);
    }

    /**
     * Unlike the text and image share helpers, the link travels as an Intent extra and is not
     * null-checked.
     */
    public void shareToChat(Context context, ShareLink shareItem) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 101);
        intent.putExtra("SHARE_LINK", shareItem);
        context.startActivity(intent);
    }

    /**
     * Accepts conversation id 0, unlike openConversation. Invalid input is reported through
     * callback.onFail with a fixed literal message rather than by returning silently, so the
     * callback must be non-null in that case.
     */
    public void shareToChatAuto(Context context, ShareLink shareLink, int conversationId, MXJsonCallBack callback) {
        if (conversationId < 0 || shareLink == null) {
            MXError error = new MXError();
            error.setMessage("参数错误");
            callback.onFail(error);
            return;
        }

        MXUIEngine.getInstance().getChatManager().shareToChatAuto(context, conversationId, shareLink, callback);
    }

    public void shareToCircle(Context context, ShareLink shareItem) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 102);
        intent.putExtra("SHARE_LINK", shareItem);
        context.startActivity(intent);
    }

    /**
     * Same validation pattern as shareToChatAuto, but the error text comes from a string resource
     * and the work goes to the circle manager.
     */
    public void shareToCircleAuto(Context context, int networkId, ShareLink shareItem, String title, MXApiCallback callback) {
        if (networkId < 0 || shareItem == null) {
            MXError error = new MXError();
            error.setMessage(context.getResources().getString(R.string.mx_error_msg_parameter_error));
            callback.onFail(error);
            return;
        }

        MXUIEngine.getInstance().getCircleManager().shareToCircle(context, networkId, shareItem, title, callback);
    }

    /**
     * The Uri is passed through the cache singleton; the extra only carries the calling app's
     * package name.
     */
    public void shareToMail(Context context, Uri fileUri) {
        if (fileUri == null) {
            return;
        }
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra("com.android.browser.application_id", context.getPackageName());
        CacheCleaner.getInstance().putShareData(fileUri);
        context.startActivity(intent);
    }

    /**
     * Each boolean means "show", so it is inverted into a hide flag: passing true, false, true
     * shows the option menu and web title but hides the toolbar. The url is used as given, with no
     * host prefixing or empty check.
     */
    public void startMXWebView(Context context, String url, String titleArg, boolean optionMenuStatus, boolean toolbarStatus, boolean webViewTitleStatus) {
        Intent intent = new Intent(context, MXWebActivity.class);

        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", titleArg);
        AppConfig appConfig = new AppConfig();
        appConfig.setHideOptionMenu(!optionMenuStatus);
        appConfig.setHideToolbar(!toolbarStatus);
        appConfig.setHideWebViewTitle(!webViewTitleStatus);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appConfig);
        context.startActivity(intent);
    }

    /**
     * A null userId is forwarded as is; only a missing service is guarded.
     */
    public void startOcuChat(String userId) {
        if (mInternalService != null) {
            mInternalService.startOcuChat(userId);
        }
    }

    /**
     * Returns false without a service, the same value a failed switch would give.
     */
    public boolean switchNetwork(Context parent, int accountId) {
        return mInternalService != null ? mInternalService.switchNetwork(parent, accountId) : false;
    }

    public void viewCurrentUser() {
        if (mInternalService != null) {
            mInternalService.viewCurrentUser();
        }
    }

    public void viewCurrentUserQRCode() {
        if (mInternalService != null) {
            mInternalService.viewCurrentUserQRCode();
        }
    }

    public void viewDownloadedFile() {
        if (mInternalService != null) {
            mInternalService.viewDownloadedFile();
        }
    }

    public void viewFavorite() {
        if (mInternalService != null) {
            mInternalService.viewFavorite();
        }
    }

    public void viewMessages() {
        if (mInternalService != null) {
            mInternalService.viewMessages();
        }
    }

    /**
     * The public name differs from the service method it forwards to.
     */
    public void viewNetworkList() {
        if (mInternalService != null) {
            mInternalService.viewNetlist();
        }
    }

    /**
     * Null or empty ids are ignored, like personInfo.
     */
    public void viewPersonInfo(String userId) {
        if (userId == null || "".equals(userId) || mInternalService == null)
            return;

        mInternalService.viewPersonInfo(userId);
    }

    public void viewTopics() {
        if (mInternalService != null) {
            mInternalService.viewTopics();
        }
    }

    /**
     * 用户前往"已上传文件"列表
     */
    public void viewUploadedFile() {
        // Like the other view methods, this does nothing until getInstance has created the
        // service.
        if (mInternalService != null) {
            mInternalService.viewUploadedFile();
        }
    }
}

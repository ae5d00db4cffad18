/*
 * Serves as the single entry point a host app uses to set up the kit, log a user in, start the
 * push connection and log out. A caller runs init first, which stores the configuration and
 * prepares native libraries and caches. It then runs prepareResource, which opens the encrypted
 * databases and applies saved server hosts on a background thread, and then one of the login
 * methods. The login methods call initComplete on success, unless the password login returns a
 * verification address, in which case a web page opens instead. Listeners kept on the shared
 * instance carry login, conflict, notification, lifecycle and UI events back to the host.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.push.PushReceiver;
import com.welbefen.kit.plugin.PluginUpgrader;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Process-wide holder of the configuration, the host's listeners and the image display options;
 * reach it through getInstance.
 */
public class MXKit {
    /**
     * onSuccess is fired from initComplete; onFail gets either a server error or null when the
     * response was empty or no token or user was found; onSMSVerify fires just before the SMS
     * verification page is started.
     */
    public interface MXKitLoginListener {
        public void onSuccess();

        public void onFail(MXError error);

        public void onSMSVerify();
    }

    /**
     * Invoked only through callbackUserConflict, and only if one has been set.
     */
    public interface MXKitUserConflictListener {
        public void onUserConflict(MXError error);
    }

    /**
     * Called after cookies, drafts, the data cache and the user cache are cleared, but before push
     * user data is cleared and the finish broadcast is sent.
     */
    public interface MXKitLogoutListener {
        public void onLogout();
    }

    /**
     * Only stored and handed back here; the callers that fire these events are elsewhere.
     */
    public interface MXKitLifecycleCallbacks {

        public void onActivityCreate(Activity activity,
                                     Bundle savedInstanceState);

        public void onActivityStart(Activity activity);

        public void onActivityResume(Activity activity);

        public void onActivityPause(Activity activity);

        public void onActivityStop(Activity activity);

        public void onActivityDestroy(Activity activity);

        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState);

        public void onStartActivity(Activity activity);

        public void onStartActivityForResult(Activity activity);

        public void onActivityFinish(Activity activity);
    }

    /**
     * Stored by setupNotification and read back through getChatNotifyListener; nothing in this
     * class calls it.
     */
    public interface MXChatNotificationListener {

        public void onChatNotify(Context context, ChatMessage chatMessage);
        public void dismissNotification(Context context, int conversationId);
        public void onMessageRevoked(Context context, ChatMessage chatMessage);

    }

    /**
     * Stored by setupMailNotification and read back through getMailNotifyListener.
     */
    public interface MXMailNotificationListener {

        public void onMailNotify(Context context, MailMessage mailMessage);

    }

    /**
     * Fired by callbackKitMasterClear when one has been set.
     */
    public interface MXKitMasterClearListener {
        public void onKitMasterClear();
    }

    /**
     * Its methods are called from the worker thread started by prepareResource, not the main
     * thread, so UI work in them must be posted. The listener is also passed to the plugin
     * upgrader.
     */
    public static interface MXKitPrepareResourceListener {

        public void onProcessing(String text);

        public void onFail();

        public void onComplete();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MXKit mInstance;
    private MXKitConfiguration kitConfig;
    private MXKitLoginListener loginListener;
    private MXChatNotificationListener notifyListener;
    private MXMailNotificationListener mailNotifyListener;
    private MXKitUserConflictListener conflictListener;
    private MXKitLifecycleCallbacks lifecycleCallbacks;
    private MXKitMasterClearListener masterClearListener;
    private MXUIListener mxUIListener;
    /**
     * Static, filled by init from the package manager; it stays null if that lookup fails.
     */
    private static String APP_VERSION_NAME = null;
    /**
     * A radius of 0 gives avatars square corners; setAvatarRoundPixels changes it.
     */
    private int avatarRoundPixels = 0;
    private int appIconRoundPixels = 18;
    private DisplayImageOptions avatarDisplayImageOptions;
    private DisplayImageOptions AppIconDisplayImageOptions;
    /**
     * Replaced in init by the package name plus the same suffix, e.g. package a.b gives
     * a.b.permission.SIGNIGNATURE.
     */
    private String appSignaturePermission = "com.welbefen.client.permission.SIGNIGNATURE";

    static {
        // Loaded when the class is first initialised, so the native create and destroy methods can
        // be bound.
        System.loadLibrary("MXPush");
    }

    private MXKit() {
    }

    public static MXKit getInstance() {
        if (mInstance == null) {
            mInstance = new MXKit();
        }
        return mInstance;
    }

    /**
     * Must run before prepareResource and any login, since those read kitConfig and expect the
     * native SQLCipher libraries and caches to be ready.
     */
    public void init(Context context, MXKitConfiguration kitConfig) {
        Log.e("MXKit", "init");
        this.kitConfig = kitConfig;
        appSignaturePermission = context.getPackageName() + ".permission.SIGNIGNATURE";
        // SQLCipher's native libraries have to be loaded before any encrypted database is opened
        // in prepareResource.
        SQLiteDatabase.loadLibs(context);
        try {
            // Package lookup failure is swallowed, leaving the version name null.
            APP_VERSION_NAME = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        AppEnvironment.initEnvironment(context);
        AppUtils.initialize(context);
        TextFormatter.initialize(context);
        // Cache cleanup runs on every init, before the apps directory and file store are set up.
        CacheCleaner.getInstance().clearAll();
        CacheCleaner.getInstance().clearExpiredCache();
        CacheCleaner.getInstance().clearStaleFiles();
        AppUtils.ensureDirectory("apps");
        // The instance is not kept; only its constructor runs.
        new FileDao(context);
        configLog();
    }

    /**
     * Runs all steps on a new thread and reports through the listener: onProcessing only when the
     * ciphered preference database is not ready yet, then either onFail or onComplete, never both.
     */
    public void prepareResource(final Context context, final boolean isAppFtt, final MXKitPrepareResourceListener listener) {
        new Thread() {
            public void run() {
                Log.e("MXKit", "[prepareResource]" + "isAPPFTT:" + isAppFtt);
                try {
                    // Checked before the databases are initialised, so onProcessing means a
                    // migration message is shown for this run.
                    boolean isDBExisted = AppUtils.isDatabaseReady("PREFERENCE_CIPHERED.db");
                    if (!isDBExisted) {
                        listener.onProcessing(context.getString(R.string.mx_migrate_db_alert_content));
                    }
                    // Order matters: the init flags are set before initDBData reads the preference
                    // database, and plugin upgrade and log config follow once the data is loaded.
                    MXKit.this.InitializeSQLCipher(context);
                    MXKit.this.initDBData(context);
                    PluginUpgrader.getInstance().upgrade(isAppFtt, context, listener);
                    MXKit.this.initLogConfig(context);

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail();
                    return;
                }
                listener.onComplete();
            }
        }.start();

    }


    /**
     * Sets the init flags on the three stores in turn; each is fetched through its own shared
     * instance.
     */
    private void InitializeSQLCipher(Context context) {
        Log.e("MXKit", "InitializeSQLCipher");
        PreferenceDatabase.getInstance(context).setInitFlag();
        CachePersonManager.getInstance(context).markInitialized();
        DBStoreHelper.getInstance(context).markInitialized();
    }

    /**
     * Loads cached people, then applies saved server hosts over the configured ones.
     */
    private void initDBData(Context context) {
        CachePersonManager.getInstance(context).initialize();
        String HttpHost = PreferenceDatabase.getInstance(context)
                .getHttpHostConfig();
        // A null or empty saved host leaves the configured HTTP server as it was.
        if (HttpHost != null && !"".equals(HttpHost)) {
            kitConfig.switchHttpServerConfig(context, HttpHost);
        }

        String PushHost = PreferenceDatabase.getInstance(context)
                .getPushHostConfig();
        // Same rule for the push server: only a non-empty saved value switches it.
        if (PushHost != null && !"".equals(PushHost)) {
            kitConfig.switchPushServerConfig(context, PushHost);
        }
    }

    /**
     * The return value of isDebugEnabled is not kept here.
     */
    private void initLogConfig(Context context) {
        AppPreferenceFlags.isDebugEnabled(context);
    }

    private void configLog() {
        LogConfigurator.configure();
    }

    /**
     * Deletes both plain and ciphered preference and cache databases when isAPPFTT is true; when
     * false it only logs.
     */
    private void initMXDB(Context context, boolean isAPPFTT) {
        Log.e("MXKit", "[initMXDB]" + "isAPPFTT:" + isAPPFTT);
        if (isAPPFTT) {
            AppUtils.deleteDatabaseFile("PREFERENCE.db");
            AppUtils.deleteDatabaseFile("LOCALCACHE.db");
            AppUtils.deleteDatabaseFile("PREFERENCE_CIPHERED.db");
            AppUtils.deleteDatabaseFile("LOCALCACHE_CIPHERED.db");
        }
    }

    /**
     * Shared end of the login paths: marks the user logged in, registers the device, tells the
     * login listener, then either starts push or refreshes data for the cached user.
     */
    public void initComplete(Context context) {
        // 初始化完成标记为已登录状态
        AppUtils.setLoggedIn(context, true);

        // 注册设备
        if (AppUtils.isLoggedIn(context)) {
            registerCurrentDevice(context);
        }

        if (loginListener != null) {
            loginListener.onSuccess();
        }

        // 启动推送并判断是否需要重新获取联系人和会话列表
        if (!AppUtils.isLoggedIn(context)) {
            startPushService(context);
        } else {
            // With no cached user this branch fetches nothing and starts no push.
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null) {
                // 启动时清理应用缓冲文件
                CacheCleaner.getInstance().clearOnLaunch();
                //重新获取会话列表
                new ConversationService();

                // Fetches conversations newer than the last known message id; both success and
                // failure start push, so push begins only after this request finishes either way.
                new ConversationService().fetchConversations(getLastMessageID(context, account),
                        new ApiCallback(context) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                                startPushService(mContext);
                            }

                            @Override
                            public void success(Object responseObject) {
                                // On success the conversation list screens are told to refresh
                                // through this broadcast before push starts.
                                Intent confirmIntent = new Intent("com.welbefen.action.conversationList.refresh");
                                mContext.sendBroadcast(confirmIntent);
                                startPushService(mContext);
                            }
                        });
                // 重新获取联系人列表
                UserService userService = new UserService();
                // Contact sync runs alongside the conversation fetch with a plain callback, so its
                // result does not gate push.
                userService.syncAllData(new ApiCallback(context));
            }
        }

    }

    /**
     * Restores a session from the stored token; a non-null listener replaces the stored one, null
     * keeps the previous listener.
     */
    public void loginMXKitWithToken(Context context,
                                    MXKitLoginListener loginListener) {
        if (loginListener != null) {
            this.loginListener = loginListener;
        }

        UserService userService = new UserService();

        // 清理缓存文件
        CacheCleaner.getInstance().clearExpiredCache();
        CacheCleaner.getInstance().clearStaleFiles();
        // With no stored token the listener gets onFail(null) and nothing else runs.
        UserToken token = PreferenceDatabase.getInstance(context).getUserToken();

        if (token != null) {
            // 判断是否登录过
            AppUtils.initLoginState(context);

            // 判断缓存中是否有当前用户
            UserAccount currentUser = null;
            // A ClassCastException from the cache is treated the same as having no cached user.
            try {
                currentUser = DataCache.getInstance().getCurrentUser();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            // With a cached user, identity is refreshed in the background and initComplete runs at
            // once without waiting; without one, login waits for the identity response.
            if (currentUser != null) {
                if (AppUtils.isLoggedIn(context)) {
                    userService.fetchUserIdentify(new ApiCallback(context));
                }

                initComplete(context);
            } else {
                if (AppUtils.isLoggedIn(context)) {
                    // token登录
                    userService.fetchUserIdentify(new ApiCallback(context) {
                        @Override
                        public void success(Object responseObject) {
                            // An empty identity response counts as a failed login and reports
                            // onFail(null).
                            if (responseObject != null) {
                                initComplete(context);
                            } else {
                                if (MXKit.this.loginListener != null) {
                                    MXKit.this.loginListener.onFail(null);
                                }
                            }

                        }

                        // Only the base handling runs here; the login listener is not told of this
                        // failure.
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }

                    });
                } else {
                    if (this.loginListener != null) {
                        this.loginListener.onFail(null);
                    }
                }
            }
        } else {
            if (this.loginListener != null) {
                this.loginListener.onFail(null);
            }
        }
    }

    /**
     * Password login; the result type decides the path: null fails, a String is an SMS
     * verification address, anything else completes login.
     */
    public void loginMXKit(final Context context, String account,
                           String password, MXKitLoginListener loginListener) {
        if (loginListener != null) {
            this.loginListener = loginListener;
        }
        ApiCallback callback = new ApiCallback(context) {

            @Override
            public void failure(MXError error) {
                if (MXKit.this.loginListener != null) {
                    MXKit.this.loginListener.onFail(error);
                }
            }

            @Override
            public void success(Object responseObject) {
                if (responseObject == null) {
                    if (MXKit.this.loginListener != null) {
                        MXKit.this.loginListener.onFail(null);
                    }
                } else {
                    // The address is accepted only if it starts with the configured server host; a
                    // String that does not match leads to no page and no listener call.
                    if (responseObject instanceof String) {
                        String loginVerifyURL = (String) responseObject;
                        if (loginVerifyURL != null
                                && !"".equals(loginVerifyURL)
                                && loginVerifyURL.startsWith(getKitConfiguration()
                                .getServerHost())) {
                            // The logged-in flag is set before the verification page opens.
                            AppUtils.setLoggedIn(context, true);
                            Intent intent = new Intent(context,
                                    MXWebActivity.class);
                            intent.putExtra(
                                    "MXKIT_WEB_LAUNCH_URL",
                                    loginVerifyURL);
                            intent.putExtra(
                                    "MXKIT_WEB_LAUNCH_TITLE",
                                    context.getString(R.string.mx_title_sms_validation));

                            // The verification page hides the option menu and toolbar but keeps
                            // the web view title.
                            AppConfig config = new AppConfig();
                            config.setHideOptionMenu(true);
                            config.setHideToolbar(true);
                            config.setHideWebViewTitle(false);

                            intent.putExtra(
                                    "MXKIT_WEB_LAUNCH_PLUGIN_CONFIG",
                                    config);
                            // The listener learns of SMS verification before the page is started.
                            if (MXKit.this.loginListener != null) {
                                MXKit.this.loginListener.onSMSVerify();
                            }
                            context.startActivity(intent);

                        }
                    } else {
                        initComplete(context);
                    }

                }
            }
        };
        // getDeviceId needs the phone state permission; its value is sent with the login request.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        UserService userService = new UserService();
        // The grant type comes from the kit configuration set in init.
        userService.login(account, password, MXKit.getInstance()
                .getKitConfiguration().getGrantType(), imei, callback);
    }

    /**
     * Completes a login that needed SMS verification; any non-null response goes to initComplete,
     * while null or a server error goes to onFail.
     */
    public void loginMXKitWithSMSCode(Context context, String account,
                                      String smsCode, MXKitLoginListener loginListener) {
        if (loginListener != null) {
            this.loginListener = loginListener;
        }

        ApiCallback callback = new ApiCallback(context) {
            @Override
            public void failure(MXError error) {
                if (MXKit.this.loginListener != null) {
                    MXKit.this.loginListener.onFail(error);
                }
            }

            @Override
            public void success(Object responseObject) {
                if (responseObject == null) {
                    if (MXKit.this.loginListener != null) {
                        MXKit.this.loginListener.onFail(null);
                    }
                } else {
                    initComplete(context);
                }
            }
        };

        UserService userService = new UserService();
        userService.verifySmsCode(account, smsCode, callback);

    }

    /**
     * Ends the session: caches and pending upload tasks are cleared first, then user data is
     * removed either at once or after the server sign-out call.
     */
    public void logout(final Context context, final MXKitLogoutListener logoutListener) {
        CacheCleaner.getInstance().clearAll();
        MessageSendManager.getInstance().getUploadTasks().clear();

        // When not logged in, cleanup runs locally with no server call; otherwise the same cleanup
        // runs in both success and failure, so local logout never depends on the server.
        if (!AppUtils.isLoggedIn(context)) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            // Drafts are cleared for the current user, which is read before the data cache is
            // cleared.
            PreferenceDatabase.getInstance(context).clearDrafts(
                    DataCache.getInstance().getCurrentUser());
            DataCache.getInstance().clear(context);
            CacheCleaner.getInstance().clearUserCache();

            if (logoutListener != null) {
                logoutListener.onLogout();
            }
            PushServiceConnection.getInstance().clearUserData(context);
            AppUtils.setLoggedIn(context, false);
            // The finish broadcast action is the package name plus .finish, e.g. a.b.finish.
            context.sendBroadcast(new Intent(context.getPackageName() + ".finish"));
        } else {
            UserService userService = new UserService();
            userService.signOut(context, new ApiCallback(context) {
                @Override
                public void success(Object responseObject) {
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    PreferenceDatabase.getInstance(context).clearDrafts(
                            DataCache.getInstance().getCurrentUser());
                    DataCache.getInstance().clear(context);
                    CacheCleaner.getInstance().clearUserCache();

                    if (logoutListener != null) {
                        logoutListener.onLogout();
                    }
                    PushServiceConnection.getInstance().clearUserData(context);
                    AppUtils.setLoggedIn(context, false);
                    Intent intent = new Intent(context.getPackageName() + ".finish");
                    context.sendBroadcast(intent);
                }

                @Override
                public void failure(MXError error) {
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    PreferenceDatabase.getInstance(context).clearDrafts(
                            DataCache.getInstance().getCurrentUser());
                    DataCache.getInstance().clear(context);
                    CacheCleaner.getInstance().clearUserCache();

                    if (logoutListener != null) {
                        logoutListener.onLogout();
                    }
                    PushServiceConnection.getInstance().clearUserData(context);
                    AppUtils.setLoggedIn(context, false);
                    Intent intent = new Intent(context.getPackageName() + ".finish");
                    context.sendBroadcast(intent);
                }
            });

        }
    }

    /**
     * Lets other code report a failed login to the stored listener with a null error.
     */
    public void loginFail() {
        if (loginListener != null) {
            loginListener.onFail(null);
        }
    }

    /**
     * Null until init has run.
     */
    public MXKitConfiguration getKitConfiguration() {
        return kitConfig;
    }

    public void setConflictListener(MXKitUserConflictListener conflictListener) {
        this.conflictListener = conflictListener;
    }

    public void setLifecycleCallbacks(
            MXKitLifecycleCallbacks lifecycleCallbacks) {
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    public MXKitLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public void setupNotification(MXChatNotificationListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public MXChatNotificationListener getChatNotifyListener() {
        return notifyListener;
    }

    public void setupMailNotification(MXMailNotificationListener mailNotifyListener) {
        this.mailNotifyListener = mailNotifyListener;
    }

    public MXMailNotificationListener getMailNotifyListener() {
        return mailNotifyListener;
    }

    /**
     * No-op when no conflict listener has been set.
     */
    public void callbackUserConflict(MXError error) {
        if (conflictListener != null) {
            conflictListener.onUserConflict(error);
        }
    }

    /**
     * No-op when no master clear listener has been set.
     */
    public void callbackKitMasterClear() {
        if (masterClearListener != null) {
            masterClearListener.onKitMasterClear();
        }
    }

    public void setMasterClearListener(
            MXKitMasterClearListener masterClearListener) {
        this.masterClearListener = masterClearListener;
    }

    public void setMXUIListener(MXUIListener mxUIListener) {
        this.mxUIListener = mxUIListener;
    }

    /**
     * Both UI hooks do nothing until setMXUIListener has been called.
     */
    public void switchToMainScreen(Context context) {
        if (mxUIListener != null) {
            mxUIListener.switchToMainScreen(context);
        }
    }

    public void reLaunchApp(Context context) {
        if (mxUIListener != null) {
            mxUIListener.reLaunchApp(context);
        }
    }

    public String getAppVersionName() {
        return APP_VERSION_NAME;
    }

    /**
     * Sends device details to the server: device id, an empty second field, serial, OS release,
     * build fingerprint, MANUFACTURER-MODEL and the app version.
     */
    private void registerCurrentDevice(Context context) {
        DeviceRegistrar registrar = new DeviceRegistrar();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Stays empty if reading Build.SERIAL throws.
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String imei = tm.getDeviceId();

        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }

        registrar.register(imei, "", serial, Build.VERSION.RELEASE,
                Build.FINGERPRINT, Build.MANUFACTURER
                        + "-" + Build.MODEL, versionName,
                new ApiCallback(context));
    }

    /**
     * The preference store returns -1 when no last message id is saved; only then is the id
     * queried from the conversation store.
     */
    private int getLastMessageID(Context context, UserAccount userAccount) {
        Log.e("MXKit", "[getLastMessageID]");
        int lastMessageID = PreferenceDatabase.getInstance(context).getConversationLastMessageId(userAccount.getAccount_id());
        Log.e("MXKit", "[getLastMessageID]" + "lastMessageID1:" + lastMessageID);
        if (lastMessageID == -1) {
            ConversationService conversationService = new ConversationService();
            lastMessageID = conversationService.queryLastMessageId(context, userAccount);
        }
        Log.e("MXKit", "[getLastMessageID]" + "lastMessageID2:" + lastMessageID);
        return lastMessageID;
    }

    /**
     * Starts the push service and also binds to it, so it keeps running after unbinding;
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the service even in a stopped package.
     */
    public void connectService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), PushConnectService.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startService(intent);
        PushServiceConnection.getInstance().bindConnection(context, intent);
    }

    /**
     * Native launch first, then the service connection, then an alarm one minute later.
     */
    private void startPushService(Context context) {
        create("com.welbefen.kit.push.service.launch");
        connectService(context);
        startServiceAlarm(context);
    }

    /**
     * A one-shot wakeup alarm on elapsed time, 60 * 1000 ms ahead; with request code 0 and the
     * same intent, each call gives the matching PendingIntent, so a new call replaces the previous
     * alarm.
     */
    private void startServiceAlarm(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, PushReceiver.class);
        i.setAction("com.welbefen.kit.push.service.launch.alarm");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + 60 * 1000, pi);
    }

    /**
     * Implemented in the MXPush native library loaded by the static block.
     */
    native public static void create(String type);

    native public static void destroy();

    /**
     * Built once and reused; cached in memory and on disk, with the default avatar for empty
     * addresses and failed loads.
     */
    public DisplayImageOptions getAvatarDisplayImageOptions() {
        if (avatarDisplayImageOptions == null) {
            avatarDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
                    .showImageOnFail(R.drawable.mx_default_icon_avatar)
                    .displayer(new RoundedBitmapDisplayer(avatarRoundPixels))
                    .build();
        }
        return avatarDisplayImageOptions;
    }

    /**
     * Clearing the cached options makes the next getter rebuild them with the new radius.
     */
    public void setAvatarRoundPixels(int avatarRoundPixels) {
        this.avatarRoundPixels = avatarRoundPixels;
        avatarDisplayImageOptions = null;
    }

    /**
     * Same scheme as the avatar options but with the app icon radius, 18 by default.
     */
    public DisplayImageOptions getAppIconImageOptions() {
        if (AppIconDisplayImageOptions == null) {
            AppIconDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
                    .showImageOnFail(R.drawable.mx_default_icon_avatar)
                    .displayer(new RoundedBitmapDisplayer(appIconRoundPixels))
                    .build();
        }
        return AppIconDisplayImageOptions;
    }

    /**
     * Resets the cached options so the new radius takes effect on the next get.
     */
    public void setAppIconRoundPixels(int appIconRoundPixels) {
        this.appIconRoundPixels = appIconRoundPixels;
        AppIconDisplayImageOptions = null;
    }

    public String getAppSignaturePermission() {
        return appSignaturePermission;
    }

    public void startScan(Activity activity) {
        NativeOperation operation = new NativeOperation();
        operation.construct("native://showScan");
        NativeOperationInvoker.getInstance().handleNativeInvoke(activity, operation, null);
    }

    /**
     * Host hooks for navigation, called through switchToMainScreen and reLaunchApp.
     */
    public static interface MXUIListener {

        public void switchToMainScreen(Context context);

        public void reLaunchApp(Context context);


    }
    /**
     * Returns the installed APK's source path, or null if the package lookup fails.
     */
    private String getApkFilePath(Context context){
        String apkPath=null;
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            ApplicationInfo applicationInfo=packageInfo.applicationInfo;
            apkPath=applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkPath;
    }
    private PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        String pn = context.getPackageName();
        return context.getPackageManager().getPackageInfo(pn, 0);
    }
    /**
     * Passes the patch directory, the local APK path and the installed APK path to the patch
     * helper and returns its result unchanged.
     */
    public String smartPatch(Context context,String localSmartPatchFileDir,String localApkfilePath){
        String apkFilePath=getApkFilePath(context);
        PatchHelper patchHelper=new PatchHelper(context);
        return patchHelper.runPatch(localSmartPatchFileDir,localApkfilePath,apkFilePath);
    }

    /**
     * Only forwards the listener to the UI engine's shared instance.
     */
    public void setViewSwitchListener(MXUIEngine.ViewSwitchListener viewSwitchListener) {
        MXUIEngine.getInstance().setViewSwitchListener(viewSwitchListener);
    }

}

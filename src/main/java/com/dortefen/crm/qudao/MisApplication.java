/*
 * Sets up the app process: onCreate stores the instance in a static field, then initSdks starts
 * the map, request, location, tools, crash and log components, the image loader and finally MXKit.
 * initMXKit builds the kit configuration from named resources and registers listeners that the kit
 * calls back for account conflicts, master clear, chat notifications, navigation and activity
 * lifecycle events. The lifecycle listener drives gesture-lock checks through BackgroundMonitor,
 * slide transitions, Umeng session tracking and status bar styling. The activities list and the
 * static instance are shared state and are usable only after onCreate has run.
 */
package com.dortefen.crm.qudao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.AppToolsBootstrap;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.activity.GesturePasswordActivity;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.AppInfoUtils;
import com.dortefen.crm.qudao.logic.mx.util.BackgroundMonitor;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.util.ImageLoaderHelper;
import com.dortefen.crm.qudao.logic.mx.util.NotificationHelper;
import com.dortefen.crm.qudao.logic.mx.notification.NotificationFilter;
import com.dortefen.crm.qudao.unit.http.RequestManager;
import com.dortefen.crm.qudao.unit.http.in.CrashHandler;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MisApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate before initSdks runs, so getInstance returns null to anything that runs
     * before the platform calls onCreate.
     */
    private static MisApplication instance;
    private final String TAG = MisApplication.class.getSimpleName();
    /**
     * Created inside initSdks, so addActivity before onCreate throws a NullPointerException; this
     * class only ever adds to it.
     */
    private List<Activity> activities;// 活动组件列表

    public static MisApplication getInstance() {
        return instance;
    }

    @TargetApi(21)
    public void applyStatusBarStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only shows when the window draws system bar backgrounds and the
            // translucent status flag is off, hence clearing one flag and adding the other first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.mx_black));
        }
    }

    /**
     * Fixed value handed out by getAppKey; nothing in this class reassigns it.
     */
    private String appKey = "YOUR_APP_KEY";

    /**
     * Called once from onCreate; the list is created before initImageLoader and initMXKit, and
     * MXKit comes last so its listeners are registered after every other component is ready.
     */
    private void initSdks() {
          /*
             初始化百度的地图sdk上下文
         */
        SDKInitializer.initialize(this);
        /**
         *初始化请求管理器
         */
        RequestManager.init(this);

        /**
         * 初始化定位服务
         */
        LocationManager.init(this);

        AppToolsBootstrap.init(this);

        /**
         * 初始化崩溃日志系统
         */
        CrashHandler.getInstance().init(this);
        /**
         * 初始化Log系统
         */
        LogUtil.init();

        activities = new ArrayList<Activity>();

        //初始化图片加载组件
        initImageLoader();

        //初始化MXKit SDK
        initMXKit();
    }
    private boolean gestureUnlocked;//手势密码判断

    private void initImageLoader() {
        // Thread.NORM_PRIORITY - 2 is 3, below the UI thread; only one decoded size per image is
        // kept in memory; disk files are named by the MD5 of the URI; the disk cache holds 20 *
        // 1024 * 1024 = 20,971,520 bytes; LIFO means the latest requests, such as rows just
        // scrolled into view, load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(20 * 1024 * 1024) // 20 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

        // Universal Image Loader rejects display calls made before this init, so it must run ahead
        // of any image loading.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Clears leftover notifications, initializes the kit from resource-driven options, then
     * attaches all callbacks; each listener below replaces any earlier one of the same kind.
     */
    private void initMXKit() {
        // Cancel notifications
        NotificationHelper.cancelNotifications(getApplicationContext());

        // Every option is read from a resource looked up by name, so hosts, cache folder, client
        // id and feature switches change through resources rather than code.
        MXKitConfiguration config = new MXKitConfiguration.Builder(getApplicationContext())
                .hostOptions(AppInfoUtils.getStringResource(getApplicationContext(), "client_conf_http_host"),
                        AppInfoUtils.getStringResource(getApplicationContext(), "client_conf_push_host"))
                .sdCardCacheFolder(AppInfoUtils.getStringResource(getApplicationContext(), "client_conf_sdcard_root"))
                .contactOcu(AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "client_show_contact_ocu"))
                .contactCompany(AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "client_show_contact_company"))
                .contactMultiChat(AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "client_show_multi_chat"))
                .contactVip(AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "client_show_contact_vip"))
                .encryptCellphone(AppInfoUtils.getStringResource(getApplicationContext(), "client_encrypt_cellphone"))
                .appForceRefresh(AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "client_app_center_force_refresh"))
                .appClientId(AppInfoUtils.getStringResource(getApplicationContext(), "client_app_client_id"))
                .waterMarkEnable(AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "client_water_mark_enable"))
                .fileDownloadForbidden(AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "file_download_forbidden"))
                .build();

        MXKit.getInstance().init(getApplicationContext(), config);

        // App icons and avatars share the same 60-pixel rounding.
        MXKit.getInstance().setAppIconRoundPixels(60);

        MXKit.getInstance().setAvatarRoundPixels(60);

        ImageLoaderHelper.initImageLoader(getApplicationContext());

        // On a user conflict only the listed login and session keys are removed, unlike master
        // clear, which wipes all preferences.
        MXKit.getInstance().setConflictListener(new MXKit.MXKitUserConflictListener() {

            @Override
            public void onUserConflict(MXError error) {

                //Reset Local User Data
                PrefsUtil.remove("com.dortefen.crm.token");
                PrefsUtil.remove("com.dortefen_crm.bspid");
                PrefsUtil.remove("com.dortefen.crm.logincode");
                PrefsUtil.remove("com.dortefen.crm.ownerid");
                PrefsUtil.remove("com.dortefen.crm.user.cities");
                PrefsUtil.remove("com.dortefen.crm.product.lines");
                PrefsUtil.remove("pub_key_enable");
                PrefsUtil.remove("app.center.init.ok");

                Intent intent = new Intent(getApplicationContext(), ClientTabActivity.class);
                intent.putExtra("error_message", error.getMessage());
                // The tab screen receives the kit's error text under error_message together with
                // the action finish.
                intent.setAction("finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required because the start comes from the application context rather
                // than an activity; CLEAR_TOP drops anything above an existing tab screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        });

        // Resets the gesture lock and all stored preferences, then returns to the tab screen with
        // the action master_clear.
        MXKit.getInstance().setMasterClearListener(new MXKit.MXKitMasterClearListener() {

            @Override
            public void onKitMasterClear() {
                // Show Toast Alert
                AppDialogs.showToast(getApplicationContext(), R.string.master_clear_alert, Toast.LENGTH_SHORT);
                // Reset Gesture password
                GestureLockChecker.clearGestureLock(getApplicationContext());
                // Reset LocalData

                PrefsUtil.clear();

                // back to main screen.
                Intent intent = new Intent(getApplicationContext(), ClientTabActivity.class);
                intent.setAction("master_clear");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            }

        });

        // New messages are always shown; revoke updates and dismissals pass through
        // NotificationFilter by chat id first.
        MXKit.getInstance().setupNotification(new MXKit.MXChatNotificationListener() {

            @Override
            public void onMessageRevoked(Context context, ChatMessage chatMessage) {
                if (NotificationFilter.getInstance().shouldNotify(chatMessage.getChatID())) {
                    // The true flag marks this notification as a revoked message, while
                    // onChatNotify passes false.
                    NotificationHelper.showChatNotification(context, chatMessage, true);
                }
            }

            @Override
            public void onChatNotify(Context context, ChatMessage chatMessage) {
                NotificationHelper.showChatNotification(context, chatMessage, false);
            }

            @Override
            public void dismissNotification(Context context, int chatID) {

                if (NotificationFilter.getInstance().shouldNotify(chatID)) {
                    // Cancels only when the filter accepts chatID; otherwise the notifications
                    // stay.
                    NotificationHelper.cancelNotifications(context);
                }

            }
        });

        MXKit.getInstance().setMXUIListener(new MXKit.MXUIListener() {

            @Override
            public void reLaunchApp(Context context) {
                // return to main screen directly
                Intent intent = new Intent(context, ClientTabActivity.class);
                // CLEAR_TASK discards the whole task, so the tab screen becomes its only activity,
                // whereas switchToMainScreen uses only CLEAR_TOP and keeps activities below an
                // existing tab screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void switchToMainScreen(Context context) {
                Intent intent = new Intent(context, ClientTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        MXKit.getInstance().setViewSwitchListener(new MXUIEngine.ViewSwitchListener() {

            @Override
            public void switchToCircle(Context context, int ccid) {
                Intent intent = new Intent(context, ClientTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The circle id reaches the tab screen under the group_id extra.
                intent.putExtra("group_id", ccid);
                context.startActivity(intent);
            }

        });

        MXKit.getInstance().setLifecycleCallbacks(new MXKit.MXKitLifecycleCallbacks() {

            @Override
            public void onActivityStart(Activity activity) {

                // When BackgroundMonitor says a lock is due, the verify screen is brought up over
                // this activity and the check is marked pending.
                if (BackgroundMonitor.getInstance().isLockRequired(activity)) {
                    Intent gestureVerifyIntent = new Intent(activity, GesturePasswordActivity.class);
                    gestureVerifyIntent.putExtra(GesturePasswordActivity.EXTRA_MODE, GesturePasswordActivity.MODE_VERIFY);
                    gestureVerifyIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    activity.startActivity(gestureVerifyIntent);
                    BackgroundMonitor.getInstance().setCheckPending(true);
                }

                // Runs whether or not a lock was shown: it lifts the suspension set in
                // onStartActivityForResult and restarts monitoring for the activity now in front.
                BackgroundMonitor.getInstance().setSuspended(false);
                BackgroundMonitor.getInstance().startMonitoring(activity);
            }

            @Override
            public void onActivityStop(Activity activity) {
                BackgroundMonitor.getInstance().onAppBackgrounded(activity);
            }

            @Override
            public void onStartActivityForResult(Activity activity) {
                // Suspends monitoring while a result screen opens; the next onActivityStart sets
                // it back to false.
                BackgroundMonitor.getInstance().setSuspended(true);
                if (activity != null) {
                    // An embedded child activity has a parent, so the transition is applied to the
                    // parent that hosts it; otherwise it is applied to the activity itself.
                    if (activity.getParent() != null) {
                        activity.getParent().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }

            @Override
            public void onStartActivity(Activity activity) {
                if (activity != null) {
                    if (activity.getParent() != null) {
                        activity.getParent().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }

            @Override
            public void onActivityFinish(Activity activity) {
                if (activity != null) {
                    // Finishing uses the reverse slide pair and, unlike the start callbacks, never
                    // consults a parent.
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }

            @Override
            public void onActivityPause(Activity activity) {
                // Umeng session tracking needs onPause and onResume paired for each activity.
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityResume(Activity activity) {
                MobclickAgent.onResume(activity);

            }

            @Override
            public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
                applyStatusBarStyle(activity);
            }

            @Override
            public void onActivityDestroy(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

        });
    }


    /**
     * 获取当前运行的活动组件列表
     */
    public List<Activity> getActivities() {
        // Returns the field itself, so changes made by callers alter the shared list.
        return activities;
    }

    /**
     * 向当前活动组件列表添加活动组件
     */
    public void addActivity(Activity activity) {
        // No duplicate check: adding the same activity twice stores it twice.
        activities.add(activity);
    }

    public boolean isGestureUnlocked() {
        return gestureUnlocked;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPhoneVersion() {
        // Turns the value from AppDialogs.getVersionCode into text, e.g. 42 becomes "42".
        return String.valueOf(AppDialogs.getVersionCode(getApplicationContext()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initSdks so that code reached during setup can already use getInstance.
        instance = this;
        initSdks();
    }

}

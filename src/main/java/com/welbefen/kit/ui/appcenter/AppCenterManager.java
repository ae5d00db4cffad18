package com.welbefen.kit.ui.appcenter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppStoreService;
import com.welbefen.kit.AppUpgrader;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.FileUtils;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.WebAppUpgrader;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.PluginUpgrader;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Manager class for all MXAppCenterView
 *
 */

public class AppCenterManager {

    private OnAppClickListener appListener;

    private OnEditModeListener editModeListener;

    private HomeScreenBackListener backListener;

    private OnAppAddListener onAppAddListener;

    private MXAppCenterView appView;

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    private View headerView;

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener listener) {
        this.networkSwitchListener = listener;
    }

    public interface OnAPPUpgradeListener {
        public void onStart();

        public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo);

        public void onUpdateFail();

        public void onStartInstall();

        public void onProgressUpdate(int progress);

        public void onDownloadComplete();

        public void onInstallComplete();
    }

    public interface OnAPPLaunchListener {
        public void onStart();

        public void onStartFail();

        /**
         * Return true to take over installation yourself. The manager then stops without fetching
         * upgrade info or launching.
         */
        public boolean handleInstall();

        /**
         * Return true to take over the upgrade. As with handleInstall, the manager then stops.
         */
        public boolean handleUpgrade();

        /**
         * Called with the launch intent before it is started, so extras or flags can be added.
         */
        public void handleIntent(Intent intent);
    }

    public interface OnEditModeListener {
        public void onStartEditMode();

        public void onEndEditMode();
    }

    public interface OnAppAddListener {
        public boolean onAdd(AppInfo app);
    }

    public interface HomeScreenBackListener {
        public boolean onBack(Context context);
    }

    public interface OnAppClickListener {
        public boolean onClick(Context context, String appId);
    }

    public void addApp(Context context) {
        Intent intent = new Intent(context, AppsAddActivity.class);
        context.startActivity(intent);
    }

    public void clearAppView() {
        appView = null;
    }

    public void displayApps(Context context, String[] appIds) {
        UserAccount user = DataCache.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            if (appIds != null && appIds.length > 0) {
                for (int i = 0; i < appIds.length; i++) {
                    // Null and empty ids are skipped.
                    if (appIds[i] != null && !"".equals(appIds[i])) {
                        PreferenceDatabase.getInstance(context).clearAppHidden(user.getCurrentIdentity().getId(), appIds[i]);
                    }
                }
                // Sent once after the loop and only for a non-empty array. The permission limits
                // receivers to holders of the kit's signature permission.
                context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"), MXKit.getInstance().getAppSignaturePermission());
            }
        }
    }

    protected void downloadWebUpgradeFile(Context context, AppUpgradeInfo upgradeInfo, OnAPPUpgradeListener upgradeListener) {
        String appId = upgradeInfo.getApp_id();
        int appVersion = getAPPVsrsionCode(context, appId);
        //Upgrade file save parent path is the appID
        String upgradeFile = getAppPath(appId) + File.separator + appVersion + ".zip";
        (new WebAppUpgrader(context, upgradeInfo, upgradeFile)).startUpgrade(upgradeListener);
    }

    public void endEdit() {
        if (this.appView != null) {
            appView.endEdit();
        }
    }

    private void downloadUpgradeFile(Context context, AppUpgradeInfo upgradeDto, AppInfo appInfoDto,
                                     PackageInfo packageInfo, OnAPPUpgradeListener upgradeListener) {
        (new AppUpgrader(context, upgradeDto, appInfoDto)).startUpgrade(upgradeListener);
    }

    public String getAndroidAppInstallRoot() {
        return getAndroidRoot() + "apps" + File.separator;
    }

    /**
     * Android packages are kept under <appStoreHome>appstore/android/apps/<appId>.
     */
    public String getAndroidRoot() {
        return MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore" + File.separator + "android"
                + File.separator;
    }

    public AppInfo getAppInfoByAppId(Context context, String appId) {
        UserAccount user = DataCache.getInstance().getCurrentUser();
        int currentIdentityID = 0;
        if (user != null && user.getCurrentIdentity() != null) {
            currentIdentityID = user.getCurrentIdentity().getId();
        }
        return DBStoreHelper.getInstance(context).getAppInfo(currentIdentityID, appId);
    }

    public OnAppClickListener getAppListener() {
        return appListener;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public static AppConfig getAPPConfig(Context context, String appType, String appId, boolean inAssets) {
        AppConfig excutorConfig = null;
        if ("html5".equalsIgnoreCase(appType)) {
            excutorConfig = getWebPluginAPPConfig(context, appId, inAssets);
        } else if ("native".equalsIgnoreCase(appType)) {
            excutorConfig = getNativeAPPConfig(context, appId);
        }
        return excutorConfig;
    }

    /**
     * Resolves the on-disk folder of a web plugin. It is the app root when plugin.properties sits
     * there, otherwise the first entry of its listing, otherwise null.
     */
    public static String getAppPath(String appId) {
        String proRoot = getWebAppInstallRoot() + appId;
        String proPath = proRoot + File.separator + "plugin.properties";
        File proFile = new File(proPath);
        if (!proFile.exists()) {
            // Without plugin.properties at the app root, fall back to the first sub-folder inside it
            File rootFile = new File(proRoot);
            if (rootFile.exists() && rootFile.isDirectory()) {
                File[] versionFiles = rootFile.listFiles();
                if (versionFiles.length > 0) {
                    // File.listFiles gives no defined order, so with several entries the chosen
                    // one is not fixed.
                    return versionFiles[0].getPath();
                }
            }
            proRoot = null;
        }
        return proRoot;
    }

    public static String getAPPType(Context context, String appId) {
        String appType = null;
        try {
            String configFilePath = getAppPath(appId) + File.separator + "plugin.properties";
            File configFile = new File(configFilePath);
            // A missing plugin.properties yields "", while an exception while reading yields null.
            if (configFile.exists()) {
                Properties pro = loadConfig(context, configFilePath);
                appType = (String) pro.get("type");
                if (!TextUtils.isEmpty(appType)) {
                    appType = appType.replace(";", "").trim();
                }
            } else {
                appType = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appType;
    }

    public static int getAPPVsrsionCode(Context context, String appId) {
        int versionCode = 0;
        try {
            String configFilePath = getAppPath(appId) + File.separator + "plugin.properties";
            File configFile = new File(configFilePath);
            if (configFile.exists()) {
                Properties pro = loadConfig(context, configFilePath);
                // A missing file, a missing or empty version_code, or a value that fails to parse
                // all leave the result at 0, which callers read as "not installed". Trailing
                // semicolons are stripped first, so "12;" gives 12.
                String version = (String) pro.get("version_code");
                if (!TextUtils.isEmpty(version)) {
                    version = version.replace(";", "").trim();
                }
                if (!TextUtils.isEmpty(version)) {
                    versionCode = Integer.parseInt(version);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAPPCoreRoot() {
        return MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore" + File.separator + "plugin"
                + File.separator + "core" + File.separator;
    }

    /**
     * Type 3 reads plugin.properties and type 1 asks the package manager. Any other type, or a
     * package not installed, gives 0.
     */
    public int getCurrentVersion(Context context, AppInfo appInfo) {
        int currentVersion = 0;
        if (appInfo.getType() == 3) {
            currentVersion = AppCenterManager.getAPPVsrsionCode(context, appInfo.getApp_id());
        } else if (appInfo.getType() == 1) {
            PackageInfo packageInfo = AppUtils.getPackageInfo(context, appInfo.getPackage_name());
            if (packageInfo != null) {
                currentVersion = packageInfo.versionCode;
            }
        }
        return currentVersion;
    }

    public OnEditModeListener getEditModeListener() {
        return editModeListener;
    }

    public View getHeaderView() {
        return this.headerView;
    }

    public OnAppAddListener getOnAppAddListener() {
        return onAppAddListener;
    }

    /**
     * For example, appId "abc" with version 5 gives "abc_5".
     */
    public String getUpgradeFileName(String appId, int versionCode) {
        return appId + "_" + versionCode;
    }

    public void hideApps(Context context, String[] appIds) {
        UserAccount user = DataCache.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            if (appIds != null && appIds.length > 0) {
                for (int i = 0; i < appIds.length; i++) {
                    // Null and empty ids are skipped, as in displayApps.
                    if (appIds[i] != null && !"".equals(appIds[i])) {
                        PreferenceDatabase.getInstance(context).setAppHidden(user.getCurrentIdentity().getId(), appIds[i]);
                    }
                }
                // One refresh broadcast covers the whole batch.
                context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"), MXKit.getInstance().getAppSignaturePermission());
            }
        }
    }

    /**
     * Web plugins live under <appStoreHome>appstore/plugin/apps/<appId>. The home value is joined
     * without adding a separator.
     */
    public static String getWebAppInstallRoot() {
        return MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore" + File.separator + "plugin"
                + File.separator + "apps" + File.separator;
    }

    public static String getWebPluginLaunchUrl(Context context, String appId, boolean inAssets) {
        String launchUrl;
        if (inAssets) {
            // Bundled plugins are served from the asset tree, and installed ones from the resolved
            // folder. Both point at www/index.html.
            launchUrl = "file:///android_asset/appstore/plugin/apps/" + appId + File.separator + "www"
                    + File.separator + "index.html";
        } else {
            launchUrl = "file://" + getAppPath(appId)
                    + File.separator + "www" + File.separator + "index.html";
        }
        return launchUrl;
    }

    public static AppConfig getWebPluginAPPConfig(Context context, String appId, boolean inAssets) {
        AppConfig config = new AppConfig();
        try {
            Properties pro = null;
            if (inAssets) {

                InputStream is = context.getAssets().open(
                        "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator + appId
                                + File.separator + "www" + File.separator + "config.properties");

                pro = new Properties();
                pro.load(is);
                is.close();
            } else {
                String configFilePath = getAppPath(appId) + File.separator
                        + "www" + File.separator + "config.properties";
                File configFile = new File(configFilePath);
                // Without a config.properties, a default AppConfig is returned with every hide
                // flag false.
                if (configFile.exists()) {
                    pro = loadConfig(context, configFilePath);
                } else {
                    // 这里返回空的配置对象
                    return config;
                }
            }
            String hideWebViewTitle = (String) pro.get("hideWebViewTitle");

            if (hideWebViewTitle != null) {
                hideWebViewTitle = hideWebViewTitle.replace(";", "").trim();
            }
            String hideOptionMenu = (String) pro.get("hideOptionMenu");
            if (hideOptionMenu != null) {
                hideOptionMenu = hideOptionMenu.replace(";", "").trim();
            }
            String hideToolbar = (String) pro.get("hideToolbar");
            if (hideToolbar != null) {
                hideToolbar = hideToolbar.replace(";", "").trim();
            }

            String hideProgressbar = (String) pro.get("hideProgressbar");
            if (hideProgressbar != null) {
                hideProgressbar = hideProgressbar.replace(";", "").trim();
            }

            boolean hideWebViewTitleBoolean = false;
            boolean hideOptionMenuBoolean = false;
            boolean hideToolbarBoolean = false;
            boolean hideProgressbarBoolean = false;
            // Only a case-insensitive "true" turns a flag on. Any other value, or a missing key,
            // leaves it false.
            if ("true".equalsIgnoreCase(hideWebViewTitle)) {
                hideWebViewTitleBoolean = true;
            }
            if ("true".equalsIgnoreCase(hideOptionMenu)) {
                hideOptionMenuBoolean = true;
            }
            if ("true".equalsIgnoreCase(hideToolbar)) {
                hideToolbarBoolean = true;
            }
            if ("true".equalsIgnoreCase(hideProgressbar)) {
                hideProgressbarBoolean = true;
            }
            config.setHideOptionMenu(hideOptionMenuBoolean);
            config.setHideToolbar(hideToolbarBoolean);
            config.setHideWebViewTitle(hideWebViewTitleBoolean);
            config.setHideProgressbar(hideProgressbarBoolean);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    public static AppConfig getNativeAPPConfig(Context context, String appId) {
        AppConfig config = new AppConfig();
        try {
            Properties pro = null;
            String configFilePath = getAppPath(appId) + File.separator + "android"
                    + File.separator + "config.properties";
            File configFile = new File(configFilePath);
            if (configFile.exists()) {
                pro = loadConfig(context, configFilePath);
            } else {
                return config;
            }

            // If launcher is absent, the exception is caught and the config comes back with
            // neither launcher nor params set.
            String launcher = ((String) pro.get("launcher")).replace(";", "");
            String launcher_params = (String) pro.get("launcher_params");
            if (launcher_params != null) {
                launcher_params = launcher_params.replace(";", "");
            }
            config.setLauncher(launcher);
            // launcher_params is stored only when non-empty, so an empty value leaves the config's
            // default untouched.
            if (!TextUtils.isEmpty(launcher_params))
                config.setLauncher_params(launcher_params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * A positive currentversion selects the update wording, and 0 selects the install wording. An
     * empty description is replaced by default text, and the file size is always appended.
     */
    public static String handleDescription(Context context, int currentversion, String description, String size, String version) {
        if (TextUtils.isEmpty(description)) {
            if (currentversion > 0) {
                description = context
                        .getString(R.string.mx_contacts_app_update_descript_default, version + "")
                        + context.getString(R.string.mx_contacts_app_update_descript_update_file_size,
                        size + "");
            } else {
                description = context
                        .getString(R.string.mx_app_store_app_install_warning)
                        + context.getString(R.string.mx_contacts_app_update_descript_install_file_size,
                        size + "");
            }
        } else {
            if (currentversion > 0) {
                description = description
                        + context.getString(R.string.mx_contacts_app_update_descript_update_file_size,
                        size + "");
            } else {
                description = description
                        + context.getString(R.string.mx_contacts_app_update_descript_install_file_size,
                        size + "");
            }

        }
        return description;
    }

    /**
     * Type 3 counts only when the installed plugin is at least the server version. Type 1 needs a
     * package name, a launcher and an installed package. Type 2 always counts, and any other type
     * never does.
     */
    public static boolean isAppAvaliableAppExist(Context context, AppInfo appInfo) {
        boolean res = true;
        if (appInfo.getType() == 3) {
            int currentversion = getAPPVsrsionCode(context, appInfo.getApp_id());
            if (currentversion < appInfo.getVersion_code()) {
                res = false;
            }
        } else {
            if (appInfo.getType() == 1) {
                String android_launcher = appInfo.getAndroid_launcher();
                String packageName = appInfo.getPackage_name();
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(android_launcher)) {
                    res = AppUtils.isAppInstalled(context, packageName);
                } else {
                    res = false;
                }

            } else if (appInfo.getType() == 2) {
                res = true;

            } else {
                res = false;
            }
        }
        return res;
    }

    public static boolean isPluginAppInstalled(Context context, String appId) {
        // Any positive version code in plugin.properties counts as installed.
        if (getAPPVsrsionCode(context, appId) > 0) {
            return true;
        }
        return false;
    }

    private void launchApp(final Context context, final AppInfo appInfo, final OnAPPLaunchListener launchListener) {
        String packageName = appInfo.getPackage_name();
        String mainClass = appInfo.getAndroid_launcher();

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(mainClass)
                || AppUtils.isAppInstalled(context, packageName)) {
            // Expands a short launcher name against the package. With package "com.a", ".Main" and
            // "Main" both become "com.a.Main", while "com.b.Main" is kept as is.
            if (mainClass.startsWith(".")) {
                mainClass = packageName + mainClass;
            } else if (!mainClass.contains(".")) {
                mainClass = packageName + "." + mainClass;
            }
            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(packageName, mainClass));
            // The listener sees the intent before the SSO token is attached and before the
            // activity starts, so any changes it makes are kept.
            if (launchListener != null) {
                launchListener.handleIntent(intent);
            }

            UserAccount user = DataCache.getInstance().getCurrentUser();
            // With no current user nothing is launched and no launch is recorded.
            if (user != null) {
                int currentIdentityID = user.getCurrentIdentity().getId();
                String tokenString = DataCache.getInstance().getAppSsoToken(currentIdentityID, appInfo.getApp_id());
                // A cached token lets the app start at once. Otherwise one is requested, and the
                // app is started even if the reply is empty, just without the token extra.
                if (!TextUtils.isEmpty(tokenString)) {
                    intent.putExtra("mx_sso_token", tokenString);
                    AppStoreService appService = new AppStoreService();
                    appService.recordAppLaunch(context, appInfo.getOid());
                    context.startActivity(intent);
                } else {
                    AppStoreService appService = new AppStoreService();
                    appService.requestAppSsoToken(appInfo.getApp_id(), new ApiCallback(context) {

                        @Override
                        public void success(Object object) {
                            String sso_token = (String) object;
                            if (!TextUtils.isEmpty(sso_token)) {
                                intent.putExtra("mx_sso_token", sso_token);
                            }
                            AppStoreService appService = new AppStoreService();
                            appService.recordAppLaunch(context, appInfo.getOid());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

    }

    private void launchInsideUrlApp(final Context context, final AppInfo appInfo) {
        String url = appInfo.getUrl();
        // Internal URLs carry their target after a slash. "#ocus/<id>" uses the second segment as
        // the OCU id.
        if (url.startsWith("#ocus")) {
            String[] params = url.split("/");
            UserAccount user = DataCache.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }
            final int currentIdentityID = user.getCurrentIdentity().getId();
            ConversationOcuInfo ocuInfo = DataCache.getInstance().getOcuInfo(currentIdentityID, params[1]);
            // When the OCU is not cached, its owner is fetched first. The launch is recorded and
            // the conversation opened only on success.
            if (ocuInfo == null) {
                ConversationService conService = new ConversationService();
                conService.getOcuOwner(params[1], currentIdentityID, new ApiCallback(context) {

                    @Override
                    public void success(Object object) {
                        super.success(object);
                        ConversationOCUOwner ocuOwner = (ConversationOCUOwner) object;
                        AppStoreService appService = new AppStoreService();
                        appService.recordAppLaunch(context, appInfo.getOid());
                        startOcuConversation(context, ocuOwner.getPublic_person_id(), currentIdentityID);
                    }
                });
            } else {
                AppStoreService appService = new AppStoreService();
                appService.recordAppLaunch(context, appInfo.getOid());
                startOcuConversation(context, ocuInfo.getOcuUserID(), currentIdentityID);
            }

        } else if (url.startsWith("#topics")) {
            String[] params = url.split("/");
            // "#topics" alone opens the topic list. "#topics/42" opens the detail of topic 42, and
            // a non-numeric segment throws NumberFormatException.
            if (params.length == 1) {
                Intent newintent = new Intent(context, CircleTopicsListActivity.class);
                newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(newintent);
            } else {
                int topicId = Integer.valueOf(params[1]);
                Intent newintent = new Intent(context, TopicsDetailActivity.class);
                newintent.putExtra("topic_id", topicId);
                newintent.putExtra("topic_name", context.getString(R.string.mx_toast_topic_detail));
                newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(newintent);
            }
        }
    }

    private void launchPluginApp(Context context, AppInfo appInfo, final OnAPPUpgradeListener upgradeListener,
                                 OnAPPLaunchListener launchListener, String processURL, boolean handleLaunch, String applaunchParameter) {
        String appId;
        appId = appInfo.getApp_id();
        // Without an app id nothing launches, and only the upgrade listener, if any, is told of
        // the failure.
        if (TextUtils.isEmpty(appId)) {
            if (upgradeListener != null) {
                upgradeListener.onUpdateFail();
            }
            return;
        }

        int currentversion = getAPPVsrsionCode(context, appId);
        // A plugin counts as uninstalled when its version code reads as 0. Upgrade is true
        // whenever the installed code is below the server's, so an install with a positive server
        // code is also an upgrade.
        boolean install = currentversion == 0;
        boolean upgrade = currentversion < appInfo.getVersion_code();
        if (upgrade && launchListener != null) {
            boolean handled = false;
            // handleInstall is offered only for a fresh install. If it declines, handleUpgrade
            // gets a turn. A true from either ends the flow here, with no upgrade-info request and
            // no launch.
            if (install) {
                handled = launchListener.handleInstall();
            }
            if (!handled && upgrade) {
                handled = launchListener.handleUpgrade();
            }
            if (handled) {
                return;
            }
        }

        // With no upgradeListener, as when reached from launchAppByAppInfo, the app is launched
        // even when the installed version is behind.
        if (upgradeListener != null && (upgrade || install)) {
            AppStoreService appService = new AppStoreService();
            appService.checkAppUpgrade(appInfo.getApp_id(), currentversion, new ApiCallback(context) {

                @Override
                public void success(Object object) {
                    AppUpgradeInfo upgradeDto = (AppUpgradeInfo) object;
                    upgradeListener.onGetUpdateInfoSuccess(upgradeDto);
                }

                @Override
                public void failure(MXError error) {
                    upgradeListener.onUpdateFail();
                }
            });
        } else {
            // handleLaunch false means only install or upgrade checks were wanted, so nothing
            // starts once the app is up to date.
            if (!handleLaunch) {
                return;
            }

            String type = getAPPType(context, appId);
            if ("html5".equalsIgnoreCase(type)) {
                if (launchListener != null) {
                    launchListener.onStart();
                }
                Intent intent = new Intent(context, MXWebActivity.class);
                boolean inAssets = false;
                // inAssets is worked out only when no launch URL was passed in. With a
                // caller-supplied URL the config is read from the installed folder, not from
                // assets.
                if (TextUtils.isEmpty(processURL)) {
                    inAssets = PluginUpgrader.isAssetApp(context, appId);
                    processURL = AppCenterManager.getWebPluginLaunchUrl(context, appInfo.getApp_id(), inAssets);
                }
                AppConfig config = AppCenterManager.getAPPConfig(context, type, appId, inAssets);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", processURL);
                intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", config);
                if (launchListener != null) {
                    launchListener.handleIntent(intent);
                }
                AppStoreService appService = new AppStoreService();
                appService.recordAppLaunch(context, appInfo.getOid());
                context.startActivity(intent);
            } else if ("native".equalsIgnoreCase(type)) {
                if (launchListener != null) {
                    launchListener.onStart();
                }
                NativePluginExcutor.getInstance().launch(context, appInfo, launchListener, applaunchParameter);
            }

        }
    }

    public static Properties loadConfig(Context context, String configPath)
            throws IOException {
        Properties pro = new Properties();
        FileInputStream file = new FileInputStream(configPath);
        pro.load(file);
        file.close();
        return pro;
    }

    private void showUpgradeDialog(final Context context, final AppUpgradeInfo upgradeDto,
                                   final PackageInfo packageInfo, final AppInfo appInfoDto, final OnAPPUpgradeListener upgradeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
        String description = upgradeDto.getDescription();
        // The size shown is the smart (incremental) size when the server marks the upgrade as
        // smart, otherwise the full package size.
        String size = FileUtils.formatFileSize(upgradeDto.isSmartUpgrade() ?
                upgradeDto.getSmart_size() : upgradeDto.getSize());
        int currentversion = getAPPVsrsionCode(context, appInfoDto.getApp_id());
        description = handleDescription(context, currentversion, description, size,
                upgradeDto.getVersion());

        String buttonName = "";
        // A version code above 0 labels the button as an upgrade. Otherwise it reads as a plain
        // confirm for a first install.
        if (currentversion > 0) {
            buttonName = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
        } else {
            buttonName = context.getResources().getString(R.string.mx_ok);
        }
        builder.setMessage(description);
        if (upgradeDto.isMandatoryUpgrade()) {
            builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    downloadUpgradeFile(context, upgradeDto, appInfoDto, packageInfo, upgradeListener);
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // show dialog that has forth launch
            boolean appAvaliable = AppUtils.isAppInstalled(context, appInfoDto.getPackage_name());
            builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    downloadUpgradeFile(context, upgradeDto, appInfoDto, packageInfo, upgradeListener);
                }
            });
            // For a non-mandatory upgrade of an installed app, the negative button launches the
            // current version instead of only cancelling.
            if (appAvaliable) {
                builder.setNegativeButton(
                        context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                launchApp(context, appInfoDto, null);
                            }
                        });
            } else {
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
        builder.create().show();
    }

    private void startOcuConversation(final Context context, int personId, int identityID) {
        Conversation conversation;

        conversation = DBStoreHelper.getInstance(context).findConversationByGraph(personId,
                identityID, null);
        final Intent intent = new Intent(context, ConversationActivity.class);
        // An existing local conversation is opened directly. Otherwise one is created on the
        // server, and the new one is marked as a draft before opening.
        if (conversation != null) {
            intent.putExtra("conversation_object", conversation);
            AppUtils.prepareConversationIntent(context, conversation, intent);
            context.startActivity(intent);

        } else {
            ConversationService conversationService = new ConversationService();
            conversationService.createConversationWithPerson(personId, new ApiCallback(context, true, context
                    .getResources().getString(R.string.mx_warning_dialog_title), context
                    .getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object obj) {
                    Conversation threadInfo = (Conversation) obj;
                    // A null result from the server opens nothing.
                    if (threadInfo != null) {
                        threadInfo.setDraft("true");
                        intent.putExtra("conversation_object", threadInfo);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }
            });
        }
    }

    public void launchAndroidApp(final Context context, final AppInfo appInfo,
                                 final OnAPPUpgradeListener upgradeListener, final OnAPPLaunchListener launchListener, final boolean autoIntall) {
        PackageInfo packageInfo;
        int currentversion = 0;

        packageInfo = AppUtils.getPackageInfo(context, appInfo.getPackage_name());
        if (packageInfo != null) {
            currentversion = packageInfo.versionCode;
        }

        boolean isInstall = currentversion == 0;
        boolean upgrade = currentversion < appInfo.getVersion_code();

        // The short-circuit matters here. handleInstall is asked only when nothing is installed.
        // handleUpgrade is asked only if that returned false and an upgrade is due. Either
        // returning true stops everything.
        if (launchListener != null && ((isInstall && launchListener.handleInstall())
                || (upgrade && launchListener.handleUpgrade()))) {
            return;
        }

        if (upgradeListener != null && (isInstall || upgrade)) {
            final int finalCurrentVersion = currentversion;
            AppStoreService appService = new AppStoreService();

            appService.checkAppUpgrade(appInfo.getApp_id(), finalCurrentVersion, new ApiCallback(context) {

                @Override
                public void success(Object object) {

                    // The installed package is checked again because it may have been installed or
                    // updated while the request was in flight. If it has caught up, the callback
                    // does nothing.
                    PackageInfo packageInfo = AppUtils.getPackageInfo(context, appInfo.getPackage_name());
                    if (packageInfo == null || packageInfo.versionCode < appInfo.getVersion_code()) {
                        AppUpgradeInfo upgradeDto = (AppUpgradeInfo) object;
                        upgradeListener.onGetUpdateInfoSuccess(upgradeDto);

                        // An APK already downloaded for this exact target version, at <android
                        // apps root>/<appId>/<versionCode>.apk, is installed directly without
                        // downloading again.
                        String upgradeFilePath = getAndroidAppInstallRoot() + appInfo.getApp_id()
                                + File.separator + upgradeDto.getVersion_code() + ".apk";

                        File upgradeFile = new File(upgradeFilePath);
                        if (upgradeFile.exists()) {
                            AppUtils.installApk(mContext, upgradeFilePath);
                        } else {
                            // A true autoIntall asks the user through the dialog. A false one
                            // starts the download straight away.
                            if (autoIntall) {
                                showUpgradeDialog(context, upgradeDto, packageInfo, appInfo,
                                        upgradeListener);
                            } else {
                                downloadUpgradeFile(context, upgradeDto, appInfo, packageInfo,
                                        upgradeListener);
                            }
                        }
                    }
                }

                @Override
                public void failure(MXError error) {
                    upgradeListener.onUpdateFail();
                }
            });
        } else {
            if (launchListener != null) {
                launchListener.onStart();
            }
            launchApp(context, appInfo, launchListener);
        }
    }

    public void launchAppByAppInfo(Context context, AppInfo appInfo, String launcherParameter, boolean toLaunch, boolean install,
                                   OnAPPLaunchListener launchListener) {
        if (appInfo != null) {
            // Type 3 goes to the plugin flow, type 1 to the Android package flow and type 2 to the
            // URL flow. No upgradeListener is passed, so outdated plugins are launched rather than
            // upgraded.
            if (appInfo.getType() == 3) {
                launchPluginApp(context, appInfo, null, launchListener, toLaunch, launcherParameter);
            } else if (appInfo.getType() == 1) {
                launchAndroidApp(context, appInfo, null, launchListener, install);
            } else if (appInfo.getType() == 2) {
                launchRemoteWebApp(context, appInfo, launchListener);
            }
        }
    }

    public void launchAppById(Context context, String appId, String launcherParameter, boolean toLaunch, boolean install,
                              OnAPPLaunchListener launchListener) {
        AppInfo appInfo;
        UserAccount user = DataCache.getInstance().getCurrentUser();
        // Without a current identity, lookup falls back to identity 0.
        int currentIdentityID = 0;
        if (user != null && user.getCurrentIdentity() != null) {
            currentIdentityID = user.getCurrentIdentity().getId();
        }
        appInfo = DBStoreHelper.getInstance(context).getAppInfo(currentIdentityID, appId);
        // Type 0 and unknown apps are ignored. launchAppByAppInfo further handles only types 3, 1
        // and 2.
        if (appInfo != null && appInfo.getType() != 0) {
            launchAppByAppInfo(context, appInfo, launcherParameter, toLaunch, install, launchListener);
        }
    }

    public void launchPluginApp(Context context, AppInfo appInfo, OnAPPUpgradeListener upgradeListener,
                                OnAPPLaunchListener launchListener,
                                boolean toLaunch) {

        launchPluginApp(context, appInfo, upgradeListener, launchListener, null, toLaunch, null);
    }

    public void launchPluginApp(Context context, AppInfo appInfo, OnAPPUpgradeListener upgradeListener,
                                OnAPPLaunchListener launchListener, boolean toLaunch, String launchParam) {
        launchPluginApp(context, appInfo, upgradeListener, launchListener, null, toLaunch, launchParam);
    }

    public void launchRemoteWebApp(final Context context, final AppInfo appInfo, final OnAPPLaunchListener launchListener) {
        if (!TextUtils.isEmpty(appInfo.getUrl())) {
            if (appInfo.getUrl().startsWith("#")) {
                launchInsideUrlApp(context, appInfo);
            } else {
                Intent intent = new Intent(context, MXWebActivity.class);
                String processedURL = appInfo.getUrl();
                // A URL not starting with "http", which also covers https, is treated as relative
                // to the server host. "/app/x" becomes host + "/app/x".
                if (!TextUtils.isEmpty(processedURL)
                        && !processedURL.startsWith("http")) {
                    processedURL = MXKit.getInstance()
                            .getKitConfiguration().getServerHost() + processedURL;
                }
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", processedURL);
                if (launchListener != null) {
                    launchListener.handleIntent(intent);
                }
                AppStoreService appService = new AppStoreService();
                appService.recordAppLaunch(context, appInfo
                        .getOid());
                context.startActivity(intent);
            }
        }
    }

    public void setAPPMessageUnreadCount(Context context, String appId, int count) {
        UserAccount user = DataCache.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        ConversationOcuInfo ocu = DataCache.getInstance().findOcuInfoByLaunchAppId(appId,
                user.getCurrentIdentity().getId());
        // Finds the conversation of the OCU tied to this app and stores the count on it. The
        // conversation list is refreshed only when that conversation exists locally.
        ConversationOCUOwner ocuOwner = DBStoreHelper.getInstance(context).getOcuOwnerByJson(ocu.getId(),
                user.getCurrentIdentity().getId());
        if (ocuOwner != null) {
            Conversation thread = DBStoreHelper.getInstance(context).findConversationByGraph(
                    ocuOwner.getPublic_person_id(),
                    user.getCurrentIdentity().getId(), null);
            if (thread != null) {
                DBStoreHelper.getInstance(context).updateUnreadCount(thread, count);
                context.sendBroadcast(new Intent(
                        "com.welbefen.action.conversationList.refresh"), MXKit.getInstance().getAppSignaturePermission());
            }
        }

    }

    public void setAppListener(OnAppClickListener appListener) {
        this.appListener = appListener;
    }

    /**
     * Set the unread count of an app, update UI
     */
    public void setAppUnreadCount(Context context, String appId, int count) {
        UserAccount user = DataCache.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        AppInfo appInfo = DBStoreHelper.getInstance(context).getAppInfo(user.getCurrentIdentity().getId(), appId);
        // The count is saved only for an app known to the current identity, but the refresh
        // broadcast is sent either way.
        if (appInfo != null) {
            PreferenceDatabase.getInstance(context).setAppUnreadCount(appId, user.getCurrentIdentity().getId(), count);
        }
        context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"), MXKit.getInstance().getAppSignaturePermission());

    }

    public void setAppView(MXAppCenterView appView) {
        this.appView = appView;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public void setEditModeListener(OnEditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setOnAppAddListener(OnAppAddListener onAppAddListener) {
        this.onAppAddListener = onAppAddListener;
    }

    public void switchNetwork(int networkId) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }
    }

    public void unInstallApp(Context context, AppInfo appInfo) {
        // The native uninstall must come before the folder is deleted. getAPPType reads
        // plugin.properties from that folder, and once it is gone the type is "" and the native
        // step would be skipped.
        if (appInfo.getType() == 3) {
            if ("native".equalsIgnoreCase(getAPPType(context, appInfo.getApp_id()))) {
                NativePluginExcutor.getInstance().uninstallNativeApp(context, appInfo);
            }
            File currentFolder = new File(getWebAppInstallRoot() + appInfo.getApp_id());
            FileUtils.deleteFile(currentFolder);
        } else if (appInfo.getType() == 1) {
            String folderPath = MXUIEngine.getInstance().getAppCenterManager().getAndroidAppInstallRoot() + appInfo.getApp_id();
            File currentFolder = new File(folderPath);
            FileUtils.deleteFile(currentFolder);
        }
    }
}

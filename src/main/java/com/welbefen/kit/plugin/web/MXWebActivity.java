/*
 * Shows a web page inside a Cordova activity and wraps the Cordova web view in a layout with a
 * title bar, an optional custom header, a progress bar and a back/forward/refresh footer. onCreate
 * works out the URL from intent extras: either a direct URL, or an app name plus home path that
 * points at a bundled or installed web app. It then appends extra parameters, registers callbacks
 * on the shared web manager and loads the URL. The app config and then an mxLayout query parameter
 * decide whether the title, toolbar and option menu are visible. An mx_nav_bgcolor parameter or a
 * web-manager callback sets the header color. Menu choices arrive as messages on ShareHandler,
 * where each what code selects one action.
 */
package com.welbefen.kit.plugin.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.ColorHelper;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.WebBottomPopMenu;
import com.welbefen.kit.WebSharePopMenu;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.plugin.PluginUpgrader;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.web.WebManager.CoutomHeaderListener;
import com.welbefen.kit.ui.web.WebManager.OnWebViewUIChangeListener;
import com.welbefen.kit.ui.web.WebManager.OnWebkitStateChangeListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;

public class MXWebActivity extends CordovaActivity {
    /**
     * Root layout inflated in setContentView. It holds the web view and all chrome, and it is the
     * anchor for the bottom pop menu.
     */
    private LinearLayout convertView;

    /**
     * Holds the header view supplied by the web manager. It is visible only when a custom title is
     * requested and such a header exists.
     */
    private RelativeLayout customHeader;

    /**
     * Comes from the launch intent or is looked up by app name. It stays null when neither gives
     * one, so every reader checks it for null first.
     */
    private AppConfig appConfig;

    private ProgressBar loading;

    /**
     * 分享菜单底部弹出
     */
    private ShareHandler handler;
    /**
     * Set to a new instance on each click of the more-button listener installed in initView.
     * showWebviewBottomPopMenu reads it.
     */
    private WebBottomPopMenu bottomPopMenu;
    private WebSharePopMenu sharePopMenu;

    private String title;

    /**
     * The URL being loaded. handleIntentData builds it, handleExtParams may extend it, and
     * onCreate may replace an empty value with the intent's data string.
     */
    private String url;

    private RelativeLayout webviewTitleLayout = null;

    private RelativeLayout webviewFooterLayout = null;

    private TextView webviewTitle = null;

    private ImageButton backButton = null;

    private ImageButton title_right_more = null;

    /**
     * Set by the disableBackKey callback. Once true, onKeyDown consumes the back key without
     * navigating, and nothing in this class resets it.
     */
    private boolean isBackKeyDisabled = false;

    private Button web_back = null;

    private Button web_forward = null;

    private Button web_refresh = null;

    private WebManager webManager = null;

    /**
     * Taken from the MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG extra. initHeaderView uses it to choose
     * between the web manager's header and the standard title bar.
     */
    private boolean isNeedCustomTitle = false;

    /**
     * Drop-down offsets for the share menu. They stay 0 until customHeaderByColor finishes without
     * an exception, and then both become 2.
     */
    private int popWindowXOff = 0;

    private int popWindowYOff = 0;

    /**
     * Paints both header layouts with the parsed color and gives the back and more buttons a
     * pressed-state background built from the same color string. The color is also passed to the
     * share menu. If parsing throws, nothing changes. If a later step throws, the earlier steps
     * stay applied and the offsets keep their old values.
     */
    private void customHeaderByColor(String color) {
        try {
            int headerColor = ColorHelper.parseArgb(color);
            customHeader.setBackgroundColor(headerColor);
            webviewTitleLayout.setBackgroundColor(headerColor);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            ColorHelper.createPressedStateDrawable(color);
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable.
            if (backButton != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                backButton.setBackgroundDrawable(ColorHelper.createPressedStateDrawable(color));
            } else if (backButton != null) {
                backButton.setBackground(ColorHelper.createPressedStateDrawable(color));
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                title_right_more.setBackgroundDrawable(ColorHelper.createPressedStateDrawable(color));
            } else {
                title_right_more.setBackground(ColorHelper.createPressedStateDrawable(color));
            }
            this.sharePopMenu.applyHeaderColor(color);
            // Reached only when every step above succeeded, so the offsets change only for a fully
            // applied color.
            popWindowXOff = 2;
            popWindowYOff = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each flag picks the hide or show helper, and each helper posts its change to the UI thread.
     * A null config leaves the current visibility untouched.
     */
    private void handleAppConfig(AppConfig appConfig) {
        if (appConfig != null) {
            if (appConfig.isHideWebViewTitle()) {
                hideWebViewTitle();
            } else {
                showWebViewTitle();
            }
            if (appConfig.isHideOptionMenu()) {
                hideOptionMenu();
            } else {
                showOptionMenu();
            }
            if (appConfig.isHideToolbar()) {
                hideToolbar();
            } else {
                showToolbar();
            }
        }
    }

    private void handleExtParams() {
        String extParams = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");
        if (extParams != null && !"".equals(extParams) && url != null) {
            // The match text includes "?", so the URL already has a query string, and "&" is
            // always the right separator here.
            if (url.indexOf("sso_redirect?") != -1) {
                try {
                    extParams = URLEncoder.encode(extParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                url += "&ext_params=" + extParams;
            } else if (url.startsWith("http")) {
                if (url.indexOf("?") != -1) {
                    url += "&" + extParams;
                } else {
                    url += "?" + extParams;
                }
            } else {
                // 内置h5，参数加在#后
                url += "#" + extParams;
            }
        }
    }

    private void handleIntentData() {

        url = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
        if (TextUtils.isEmpty(url)) {
            String appName = this.getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_NAME");
            String homePath = this.getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH");
            if (!TextUtils.isEmpty(appName)) {
                if (TextUtils.isEmpty(homePath)) {
                    // The home path is joined directly after the app name, so any supplied path
                    // must start with a separator, as this default does.
                    homePath = File.separator + "www" + File.separator + "index.html";
                }
                boolean isAssetApp = PluginUpgrader.isAssetApp(this, appName);
                if (isAssetApp) {
                    url = "file:///android_asset/appstore/plugin/apps/" + appName + homePath;
                } else {
                    url = "file://" + AppCenterManager.getWebAppInstallRoot() + appName + homePath;
                }
                appConfig = (AppConfig) this.getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
                if (appConfig == null) {
                    // When the intent carries no config, one is looked up as an "html5" app, using
                    // the same asset/installed flag that chose the URL root.
                    appConfig = AppCenterManager.getAPPConfig(this, "html5", appName, isAssetApp);
                }
            }
        } else {
            appConfig = (AppConfig) this.getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
        }
        title = this
                .getIntent()
                .getStringExtra("MXKIT_WEB_LAUNCH_TITLE");
        isNeedCustomTitle = this.getIntent().getBooleanExtra(
                "MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG", false);
    }

    /**
     * Decodes the URL, finds the first "?mx_nav_bgcolor=" (or else "&mx_nav_bgcolor=") and takes
     * its value up to the next "&". For example, "...?a=1&mx_nav_bgcolor=%23FF0000&b=2" decodes to
     * "...&mx_nav_bgcolor=#FF0000&b=2". After skipping the separator, paramsStr is
     * "mx_nav_bgcolor=#FF0000&b=2", and substring(15, 22) yields "#FF0000".
     */
    private void handleWebHeader(String url) {
        if (!TextUtils.isEmpty(url)) {
            String newUrl = null;
            try {
                newUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (newUrl != null) {
                int searchIndex = newUrl.indexOf("?mx_nav_bgcolor=");
                if (searchIndex < 0)
                    searchIndex = newUrl.indexOf("&mx_nav_bgcolor=");
                // A match at index 0 is treated as absent, the same as -1.
                if (searchIndex > 0) {
                    // Skips the leading "?" or "&" so that paramsStr starts at the parameter name,
                    // which the fixed name length plus one for "=" then relies on.
                    searchIndex += 1;
                    String paramsStr = newUrl.substring(searchIndex);
                    int endIndex = paramsStr.indexOf("&");
                    String navBgColor = null;
                    if (endIndex != -1) {
                        navBgColor = paramsStr.substring("mx_nav_bgcolor".length() + 1,
                                endIndex);
                    } else {
                        navBgColor = paramsStr.substring("mx_nav_bgcolor".length() + 1);
                    }

                    final String finalColor = navBgColor;
                    // runOnUiThread runs the change at once when already on the UI thread and
                    // otherwise posts it there. This is needed because customHeaderByColor touches
                    // views.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            customHeaderByColor(finalColor);
                        }
                    });
                }

            }
        }
    }

    /**
     * Reads an integer mxLayout parameter, parsed the same way as mx_nav_bgcolor, as a bitmask.
     * Bit 1 keeps the title, bit 2 shows the toolbar and bit 4 shows the option menu. For example,
     * mxLayout=5 (binary 101) leaves the title alone, hides the toolbar and shows the menu. Bit 1
     * can only hide the title, never show it. A non-numeric value is printed and changes nothing.
     */
    private void handleWebViewLayout(String url) {
        if (!TextUtils.isEmpty(url)) {
            String newUrl = null;
            try {
                newUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (newUrl != null) {
                int searchIndex = newUrl.indexOf("?mxLayout=");
                if (searchIndex < 0)
                    searchIndex = newUrl.indexOf("&mxLayout=");
                if (searchIndex > 0) {
                    searchIndex += 1;
                    String paramsStr = newUrl.substring(searchIndex);
                    int endIndex = paramsStr.indexOf("&");
                    String mxLayout = null;
                    if (endIndex != -1) {
                        mxLayout = paramsStr.substring("mxLayout".length() + 1, endIndex);
                    } else {
                        mxLayout = paramsStr.substring("mxLayout".length() + 1);
                    }
                    try {
                        int layout = Integer.parseInt(mxLayout);
                        if ((layout & 1) == 0) {
                            hideWebViewTitle();
                        }
                        if ((layout & 2) == 0) {
                            hideToolbar();
                        } else {
                            showToolbar();
                        }
                        if ((layout & 4) == 0) {
                            hideOptionMenu();
                        } else {
                            showOptionMenu();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Like every show/hide helper here, it goes through runOnUiThread so callbacks can call it
     * from any thread. It null-checks the view because the view may not have been looked up yet.
     */
    private void hideOptionMenu() {

        runOnUiThread(new Runnable() {
            public void run() {
                if (title_right_more != null) {
                    title_right_more.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 隐藏工具栏
     */
    private void hideToolbar() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (webviewFooterLayout != null) {
                    webviewFooterLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void hideWebViewTitle() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (MXWebActivity.this.webviewTitleLayout != null) {
                    MXWebActivity.this.webviewTitleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Has three outcomes. If a custom title is requested but the web manager has no header, both
     * headers are hidden. If a header exists, it goes into customHeader. Otherwise the standard
     * title bar is wired with a close button, the title text and a more button. Because this reads
     * title, url and isNeedCustomTitle, it must run after handleIntentData.
     */
    private void initHeaderView() {

        // Created once and reused, so the later listener in initView and customHeaderByColor share
        // the same menu.
        if (sharePopMenu == null) {
            sharePopMenu = new WebSharePopMenu(this);
        }
        View header = webManager.getHeaderView();
        if (header == null && isNeedCustomTitle) {
            customHeader.setVisibility(View.GONE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else if (header != null && isNeedCustomTitle) {
            customHeader.removeAllViews();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // A view can have only one parent and addView throws otherwise, so the shared header
            // is detached from any earlier activity's layout first.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            customHeader.addView(header, params);
            customHeader.setVisibility(View.VISIBLE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else {
            customHeader.setVisibility(View.GONE);
            webviewTitleLayout.setVisibility(View.VISIBLE);
            backButton = (ImageButton) webviewTitleLayout
                    .findViewById(R.id.title_left_button);
            // Shows a close icon and finishes the whole activity, not one history step.
            backButton.setImageResource(R.drawable.mx_btn_close);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            webviewTitle = (TextView) webviewTitleLayout
                    .findViewById(R.id.title_name);
            webviewTitle.setText(title);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            title_right_more.setVisibility(View.VISIBLE);
            title_right_more.setEnabled(true);
            title_right_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler binds to the click's (main) looper, and posting delays the menu
                    // until the click has been processed. handler is read when the post runs, so
                    // it is whatever initView has set by then.
                    Handler h = new Handler();
                    h.post(new Runnable() {
                        public void run() {
                            sharePopMenu.setHandler(handler);
                            if (!sharePopMenu.isShowing()) {
                                sharePopMenu.showAsDropDown(title_right_more);
                            }
                        }
                    });

                }
            });
        }
        // Runs on every path, so a color in the URL also tints a hidden standard header.
        handleWebHeader(url);
    }

    /**
     * Treats a gap of more than 150 raw pixels between the root view and this view as an open soft
     * keyboard. The closed state is reported only after 500 ms, and each small-gap layout pass
     * posts another delayed reset.
     */
    private void initKeyboardListener(final View activityRootView) {
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 150) { // if more than 150 pixels, its probably a keyboard...
                            webManager.setKeyboardShown(true);
                        } else {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    webManager.setKeyboardShown(false);
                                }
                            }, 500);

                        }
                    }
                }
        );
    }

    /**
     * Must run after the layout from setContentView exists, since every id looked up here belongs
     * to mx_activity_web. It wires refresh to reload, the footer, the share handler and the more
     * button. Back and forward start disabled until onPageFinished checks the history.
     */
    private void initView() {
        loading = (ProgressBar) this
                .findViewById(R.id.pb_download);
        if (appConfig != null && appConfig.isHideProgressbar()) {
            loading.setVisibility(View.GONE);
        }
        web_refresh = (Button) this.findViewById(R.id.web_refresh);
        web_refresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appView.reload();
            }
        });
        webviewFooterLayout = (RelativeLayout) this.findViewById(R.id.webview_footer);
        // Created here, so any message sent before initView runs would carry a null handler into
        // the menus.
        handler = new ShareHandler();
        // Replaces the click listener set in initHeaderView. Drop-downs from then on use the
        // color-dependent offsets and create a new bottom menu on each click. It is skipped when
        // the standard title bar was never set up.
        if (title_right_more != null) {
            title_right_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Handler h = new Handler();
                    h.post(new Runnable() {
                        public void run() {
                            bottomPopMenu = new WebBottomPopMenu(MXWebActivity.this);
                            sharePopMenu.setHandler(handler);
                            if (!sharePopMenu.isShowing()) {
                                sharePopMenu.showAsDropDown(title_right_more, popWindowXOff, popWindowYOff);
                            }
                        }
                    });
                }
            });
        }
        web_back = (Button) this.findViewById(R.id.web_back);
        web_back.setEnabled(false);
        web_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appView.canGoBack()) {
                    appView.backHistory();
                }
            }
        });
        web_forward = (Button) this.findViewById(R.id.web_forward);
        web_forward.setEnabled(false);
        web_forward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 初始化OnWebViewUIChangeListener
     */
    private void initWebListener() {
        /**
         * 头部和工具条的回调事件设置
         */
        getWebManager().setOnWebViewUIChangeListener(
                new OnWebViewUIChangeListener() {

                    public void closeWindow() {
                        finish();

                    }

                    // Blocks back both in Cordova's web view and in this activity's onKeyDown.
                    public void disableBackKey() {
                        isBackKeyDisabled = true;
                        appView.setBackKeyEnable(false);
                    }

                    public void hideOptionMenu() {
                        MXWebActivity.this.hideOptionMenu();
                    }

                    public void hideToolbar() {
                        MXWebActivity.this.hideToolbar();
                    }

                    public void hideWebViewTitle() {
                        MXWebActivity.this.hideWebViewTitle();
                    }

                    public void setWebViewTitle(String title) {
                        MXWebActivity.this.setWebViewTitle(title);
                    }

                    public void showOptionMenu() {
                        MXWebActivity.this.showOptionMenu();
                    }

                    public void showToolbar() {
                        MXWebActivity.this.showToolbar();
                    }

                    public void showWebViewTitle(String title) {
                        MXWebActivity.this.showWebViewTitle(title);
                    }
                });
        // Keeps the chrome in step with page loads. onPageStarted shows the bar at 1, disables the
        // more button and hides refresh. onProgressChanged updates the bar. onPageFinished
        // reverses those changes and enables back/forward from the history.
        getWebManager().setOnWebkitStateChangeListener(
                new OnWebkitStateChangeListener() {
                    public void onPageFinished() {
                        // When the config hides the progress bar, it was already set GONE in
                        // initView, so only the visible case needs hiding.
                        if (loading != null && !(appConfig != null && appConfig.isHideProgressbar())) {
                            loading.setVisibility(View.GONE);
                        }
                        if (title_right_more != null) {
                            title_right_more.setEnabled(true);
                        }
                        if (web_back != null) {
                            if (appView.canGoBack()) {
                                web_back.setEnabled(true);
                            } else {
                                web_back.setEnabled(false);
                            }

                        }
                        if (web_forward != null) {
                            if (appView.canGoForward()) {
                                web_forward.setEnabled(true);
                            } else {
                                web_forward.setEnabled(false);
                            }

                        }
                        if (web_refresh != null) {
                            web_refresh.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageStarted() {
                        // This early return also skips disabling the more button and hiding
                        // refresh, so with a hidden progress bar those stay as they were.
                        if (appConfig != null && appConfig.isHideProgressbar()) {
                            return;
                        }
                        if (loading != null) {
                            loading.setVisibility(View.VISIBLE);
                            // Starts at 1 so a sliver is visible before the first progress
                            // callback.
                            loading.setProgress(1);
                        }
                        if (title_right_more != null) {
                            title_right_more.setEnabled(false);
                        }
                        if (web_refresh != null) {
                            web_refresh.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onProgressChanged(int newProgress) {
                        if (appConfig != null && appConfig.isHideProgressbar()) {
                            return;
                        }
                        if (loading != null) {
                            loading.setProgress(newProgress);
                        }
                    }

                });
    }

    /**
     * Launches this activity with only the URL extra. The intent is the same as the one loadUrl
     * builds.
     */
    public static void loadOwaUrl(Context context, String url) {
        Intent webIntent = new Intent(context, MXWebActivity.class);
        webIntent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        context.startActivity(webIntent);
    }

    /**
     * 加载普通的URL进行显示
     */
    public static void loadUrl(Context context, String url) {
        // No app name, config or title is set, so handleIntentData uses the URL as given and the
        // config stays null.
        Intent webIntent = new Intent(context, MXWebActivity.class);
        webIntent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        context.startActivity(webIntent);
    }

    /**
     * Also re-enables the button, because onPageStarted disables it while a page loads.
     */
    private void showOptionMenu() {

        runOnUiThread(new Runnable() {
            public void run() {
                if (title_right_more != null) {
                    title_right_more.setEnabled(true);
                    title_right_more.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showWebViewTitle() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (MXWebActivity.this.webviewTitleLayout != null) {
                    MXWebActivity.this.webviewTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Needs both the layout and the title text view, and the text view exists only on the
     * standard-header path. A null or empty title makes the layout visible but keeps the current
     * text.
     */
    private void showWebViewTitle(final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (MXWebActivity.this.webviewTitleLayout != null && MXWebActivity.this.webviewTitle != null) {
                    MXWebActivity.this.webviewTitleLayout
                            .setVisibility(View.VISIBLE);
                    if (title != null && !"".equals(title)) {
                        MXWebActivity.this.webviewTitle.setText(title);
                    }
                }
            }
        });
    }

    public int getTextZoom() {
        // appView is the Cordova web view, so this is valid only after loadUrl has created it.
        return appView.getTextZoom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes everything to the Cordova base class without handling anything here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the web manager from the engine singleton and hands it to the base class, so
        // getWebManager() elsewhere returns this same instance.
        this.webManager = MXUIEngine.getInstance().getWebManager();
        this.setWebManager(webManager);
        /**
         * 设置自定义头部的回调
         */
        this.webManager.setCoutomHeaderListener(new CoutomHeaderListener() {
            @Override
            public void setColor(final String color) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        customHeaderByColor(color);

                    }
                });
            }
        });

        // Resolves url, appConfig, title and the custom-title flag. setContentView and
        // initHeaderView rely on these.
        handleIntentData();
        // Extra parameters are added only to a URL from the extras. The data-string fallback below
        // is loaded without them.
        if (url != null && !"".equals(url)) {
            handleExtParams();
        }

        // Listeners are registered before loading so the first page's start and progress events
        // are not missed.
        initWebListener();

        if (TextUtils.isEmpty(url)) {
            url = this.getIntent().getDataString();
        }
        // The layout views that initView looks up must already be inflated by setContentView at
        // this point.
        super.loadUrl(url);

        // 显示后退,刷新按钮，progressbar
        initView();

        // The config is applied first and the mxLayout parameter second, so a bit in the URL
        // overrides the matching config flag.
        handleAppConfig(appConfig);

        // webview中如果有mxLayout参数则控制（隐藏或者显示）标题和工具栏和更多按钮
        handleWebViewLayout(url);
    }

    /**
     * Back is consumed when disabled, steps back when the history allows, and otherwise finishes
     * the activity while still returning false. Other keys also return false without reaching the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBackKeyDisabled) {
                return true;
            }
            if (appView.canGoBack()) {
                appView.backHistory();
                return true;
            }
            finish();
        }
        return false;
    }

    @Override
    public void setContentView(View view) {
        // The view passed in is placed inside webview_container. The header is set up before the
        // wrapper is attached, so its visibility is decided before first display.
        this.convertView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.mx_activity_web, null);
        LinearLayout webLayout = (LinearLayout) this.convertView
                .findViewById(R.id.webview_container);
        webLayout.addView(view);
        this.customHeader = (RelativeLayout) this.convertView
                .findViewById(R.id.custom_header);
        this.webviewTitleLayout = (RelativeLayout) this.convertView
                .findViewById(R.id.webview_title);
        this.initHeaderView();

        super.setContentView(this.convertView);

        // The keyboard listener is attached to the wrapper, whose height shrinks relative to the
        // root when the keyboard takes space.
        initKeyboardListener(this.convertView);
    }

    /**
     * The zoom is applied at once, but it is saved under the current account's id only when a user
     * is cached. With no user it lasts for this web view only.
     */
    public void setTextZoom(int textZoom) {
        appView.setTextZoom(textZoom);
        UserAccount u = DataCache.getInstance().getCurrentUser();
        if (u != null) {
            PreferenceDatabase.getInstance(this).setMxWebZoonLevel(textZoom, u.getAccount_id());
        }
    }

    /**
     * Unlike showWebViewTitle(String), this sets null or empty text as given and does not change
     * visibility.
     */
    protected void setWebViewTitle(final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (MXWebActivity.this.webviewTitle != null) {
                    MXWebActivity.this.webviewTitle.setText(title);
                }
            }
        });
    }

    public void showToolbar() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (webviewFooterLayout != null) {
                    webviewFooterLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 展示底部popupWindow
     */
    public void showWebviewBottomPopMenu() {
        // Uses the menu created by the most recent more-button click from initView's listener. It
        // shows at the bottom of the root layout, lifted by AppUtils' bottom offset.
        bottomPopMenu.setHandler(handler);
        if (!bottomPopMenu.isShowing()) {
            bottomPopMenu.showAtLocation(convertView,
                    Gravity.BOTTOM, 0, AppUtils.getBottomOffset(this));
        }
    }

    /**
     * Carries menu actions. what 0 and 1 forward to the share listener, 2 copies the current URL,
     * 3 opens it with ACTION_VIEW, 4 shows the bottom menu, 5 sets text zoom and 6 forwards to the
     * collection listener. Other codes are ignored. As an inner class it holds a reference to the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    class ShareHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (MXWebActivity.this.getWebManager().getOnShareClickListener() != null) {
                    MXWebActivity.this.getWebManager()
                            .getOnShareClickListener().onShareToChatClick();
                }
            } else if (msg.what == 1) {
                if (MXWebActivity.this.getWebManager().getOnShareClickListener() != null) {
                    MXWebActivity.this.getWebManager()
                            .getOnShareClickListener().onShareToCircleClick();
                }
            } else if (msg.what == 2) {// 复制链接
                if (appView != null) {
                    String link = appView.getUrl();
                    // Uses the android.text ClipboardManager, whose setText stores the link as
                    // plain text.
                    ClipboardManager cmb = (ClipboardManager) MXWebActivity.this
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(link);
                    AppUtils.showToast(MXWebActivity.this, getString(R.string.mx_toast_have_copy_link_to_clipboard),
                            Toast.LENGTH_SHORT);
                }
            } else if (msg.what == 3) {
                if (appView != null) {
                    String url = appView.getUrl();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    // Adds a boolean "direct" extra to the view intent.
                    intent.putExtra("direct", true);
                    startActivity(intent);
                }
            } else if (msg.what == 4) {
                if (appView != null) {
                    MXWebActivity.this.showWebviewBottomPopMenu();
                }
            } else if (msg.what == 5) {
                // msg.obj must be a String holding an integer, such as "120". Any other object
                // throws ClassCastException, and non-digits throw NumberFormatException, which is
                // not caught here.
                String zoomLevel = (String) msg.obj;
                int textZoom = Integer.parseInt(zoomLevel);
                setTextZoom(textZoom);
            } else if (msg.what == 6) {
                if (MXWebActivity.this.getWebManager().getOnCollectionClickListener() != null) {
                    MXWebActivity.this.getWebManager()
                            .getOnCollectionClickListener().onLinkCollection();
                }
            }
        }
    }
}

/*
 * Hosts a single WebView that opens a fixed home page and lays an error overlay over it when a
 * load fails or lands on a no-match portal page. onCreate binds the views and calls loadHomePage,
 * which installs the settings and both clients before the first load so that later error and
 * finish callbacks reach this activity. currentUrl is shared by the load path, PageViewClient's
 * error callback and onReload, so a reload retries the last failed address. Back navigation, from
 * the hardware key or the title back button, walks the WebView history before it closes the
 * activity.
 */
package com.dortefen.crm.qudao.logic.crm.daojia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.view.widget.ErrorMessageView;

/**
 * 到家妹首页面
 */
public class DaoJiaMainActivity extends BaseActivity implements View.OnClickListener, ErrorMessageView.onReloadListener {

    private WebView webView;

    private ErrorMessageView errorLayout;

    /**
     * Address that onReload retries: set to the home page on start and replaced by the failing
     * address on each load error.
     */
    private String currentUrl;

    /**
     * Besides being the start page, only the scheme and host of this address are used as the
     * reference origin for geolocation grants.
     */
    private static final String HOME_URL = "https://home.example/home/index?hmsr=partnerchannel&channel=partnerchannel&comm_pf=skinforpartnerchannel.css";

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private void loadHomePage() {
        currentUrl = HOME_URL;
        // Settings and clients are set before the load so the very first page already runs with
        // JavaScript, storage and the error handling below.
        configureWebView();
        loadUrl(currentUrl);
    }

    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // getDir returns a private app directory named "database", creating it if needed; WebView
        // keeps its geolocation permission records there.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebChromeClient(new GeoPermissionChromeClient());
        webView.setWebViewClient(new PageViewClient());
    }

    private class GeoPermissionChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Location is granted only when the requesting origin matches HOME_URL's scheme and
            // host, ignoring case; the false third argument keeps the answer from being stored, so
            // each later request is decided again.
            callback.invoke(origin, isHomeOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        private boolean isHomeOrigin(String origin) {
            if (TextUtils.isEmpty(origin)) {
                return false;
            }
            // For example, an origin on the same host but using http instead of https fails the
            // scheme test and is denied.
            Uri originUri = Uri.parse(origin);
            Uri homeUri = Uri.parse(HOME_URL);
            // An origin without a scheme or host gives null from the getter, and
            // equalsIgnoreCase(null) is false, so such origins are denied.
            return homeUri.getScheme().equalsIgnoreCase(originUri.getScheme())
                    && homeUri.getHost().equalsIgnoreCase(originUri.getHost());
        }
    }

    private class PageViewClient extends WebViewClient {
        /**
         * Last address reported by onReceivedError; onPageFinished uses it once to keep the reload
         * layout up, then clears it.
         */
        private String failedUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links stay inside this WebView; returning true in both branches means the
            // WebView never navigates on its own.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                // Any other scheme is handed to the system as a browsable VIEW intent with no
                // fixed component; if no app accepts it, the exception is swallowed and the
                // current page stays.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // no application handles this link
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Recorded for both onReload, which retries it, and onPageFinished, which must not
            // hide the overlay for this address.
            currentUrl = failingUrl;
            failedUrl = failingUrl;
            errorLayout.showReloadLayout();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An empty address leaves the overlay exactly as it was.
            if (!TextUtils.isEmpty(url)) {
                // Order matters: the two portal addresses always show the no-data layout, then the
                // failed-address check runs, and only otherwise is the overlay hidden;
                // onPageFinished fires even after an error, so without the failedUrl branch the
                // reload layout would vanish right after appearing.
                if (url.contains("http://404.portal.example/")) {
                    //显示无对应到家妹
                    mErrorLayout.setVisibility(View.VISIBLE);
                    errorLayout.showNoDataLayout();
                } else if (url.contains("http://m.portal.example/")) {
                    //显示无对应到家妹
                    mErrorLayout.setVisibility(View.VISIBLE);
                    errorLayout.showNoDataLayout();
                } else if (url.equals(failedUrl)) {
                    // The page failed to load, so the reload layout stays shown.
                    failedUrl = null;
                } else {
                    mErrorLayout.setVisibility(View.GONE);
                    errorLayout.hideErrorLayout();
                }
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all.
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daojia_main_back_btn:
                //返回
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daojia_main_act_layout);
        webView = (WebView) findViewById(R.id.daojia_main_web_layout);
        errorLayout = (ErrorMessageView) findViewById(R.id.daojia_main_err_layout);
        // The reload listener is attached before the first load so an early error already has a
        // handler.
        errorLayout.setReloadListener(this);
        loadHomePage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when history exists; otherwise the default handling runs
        // and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReload() {
        // Without a network the reload overlay stays visible instead of retrying; currentUrl is
        // always set here because loadHomePage runs in onCreate.
        if (isNetworkAvailable()) {
            loadUrl(currentUrl);
            errorLayout.hideErrorLayout();
        } else {
            mErrorLayout.setVisibility(View.VISIBLE);
            errorLayout.showReloadLayout();
        }
    }
}

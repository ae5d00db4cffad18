// Stand-in for Apache Cordova's Android host (served only as an androidx AAR that can't be built against here,
// and customised by the kit's maker with a WebManager and sendJavascript): an android.app.Activity that shows
// pages in a CordovaWebView (`appView`, made on the first loadUrl and passed to setContentView) and runs the
// plugins listed in res/xml/config.xml as <feature name="X"><param name="android-package" value="class"/></feature>.
// Every plugin is made when the view is made, since the kit's plugins rely on page events (onMessage).
// The page calls a plugin through the JavaScript interface _cordovaNative.exec(service, action, callbackId,
// argsJson); results come back through CallbackContext as cordova.callbackFromNative(...).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbefen.kit.ui.web.WebManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class CordovaActivity extends Activity implements CordovaInterface {
    private static final String TAG = "CordovaActivity";
    private static final String ASSET_PREFIX = "/android_asset/";

    protected CordovaWebView appView;

    private WebManager webManager;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private CordovaPlugin activityResultCallback;

    public WebManager getWebManager() {
        return webManager;
    }

    public void setWebManager(WebManager webManager) {
        this.webManager = webManager;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** Loads a page (or runs a "javascript:" url) in appView, making the view and plugins first if needed. */
    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    /** Runs JavaScript in the page, on the UI thread. */
    public void sendJavascript(final String statement) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appView != null) {
                    appView.evaluateJavascript(statement, null);
                }
            }
        });
    }

    /** The page's bridge: hands the call to the plugin named service. */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String argsJson) {
        // Takes no bridge secret, unlike Cordova's own _cordovaNative.exec, whose first argument
        // is a secret that must match the host's before the call is handed to a plugin; here every
        // call goes straight to the plugin named by service.
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            JSONArray args = new JSONArray(argsJson == null || argsJson.length() == 0 ? "[]" : argsJson);
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    private void init() {
        appView = new CordovaWebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setDomStorageEnabled(true);
        appView.setWebViewClient(new HostWebViewClient());
        appView.setWebChromeClient(new HostChromeClient());
        appView.addJavascriptInterface(this, "_cordovaNative");
        loadPlugins();
        setContentView(appView);
    }

    private void loadPlugins() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        if (id == 0) {
            Log.w(TAG, "no res/xml/config.xml: no plugins");
            return;
        }
        XmlResourceParser xml = getResources().getXml(id);
        try {
            String service = null;
            for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if (type == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                } else if (type == XmlPullParser.START_TAG && "param".equals(xml.getName()) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    String className = xml.getAttributeValue(null, "value");
                    try {
                        CordovaPlugin plugin = (CordovaPlugin) Class.forName(className).newInstance();
                        plugin.cordova = this;
                        plugins.put(service, plugin);
                    } catch (Exception e) {
                        Log.e(TAG, "cannot make plugin " + service + " (" + className + ")", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    private void postMessage(String id, Object data) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onMessage(id, data);
        }
    }

    private class HostWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            postMessage("onPageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            postMessage("onPageFinished", url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            for (CordovaPlugin plugin : plugins.values()) {
                if (plugin.onOverrideUrlLoading(url)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            for (CordovaPlugin plugin : plugins.values()) {
                Boolean allow = plugin.shouldAllowRequest(url);
                if (allow != null) {
                    if (!allow) {
                        return new WebResourceResponse("text/plain", "UTF-8", null);
                    }
                    break;
                }
            }
            Uri remapped = null;
            for (CordovaPlugin plugin : plugins.values()) {
                remapped = plugin.remapUri(Uri.parse(url));
                if (remapped != null) {
                    break;
                }
            }
            if (remapped == null || (remapped.getScheme() != null && !"file".equals(remapped.getScheme()))) {
                return null;
            }
            String path = remapped.getPath();
            if (path == null) {
                return null;
            }
            try {
                InputStream in = path.startsWith(ASSET_PREFIX)
                        ? getAssets().open(path.substring(ASSET_PREFIX.length()))
                        : new FileInputStream(new File(path));
                return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "UTF-8", in);
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + remapped, e);
                return null;
            }
        }
    }

    private class HostChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            postMessage("onProgressChanged", Integer.valueOf(newProgress));
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            postMessage("onReceivedTitle", title);
        }
    }
}

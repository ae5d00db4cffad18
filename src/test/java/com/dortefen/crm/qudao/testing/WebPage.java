package com.dortefen.crm.qudao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;

/**
 * A page in the kit's web view (the Cordova stand-in), as its JavaScript sees the host: calls go
 * through the bridge cordova.js uses (window._cordovaNative.exec), answers come back as the
 * script the host runs in the page. Robolectric's WebView runs no script, so a test plays the page.
 */
public final class WebPage {

    private static int calls;

    private WebPage() {
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The JavaScript the host last ran in the page. */
    public static String lastScript(Activity web) {
        return shadowOf(webView(web.getWindow().getDecorView())).getLastEvaluatedJavascript();
    }

    /**
     * What the page's cordova.exec does; returns the callback the host answers with:
     * cordova.callbackFromNative("<id>", success, status, [result], keep).
     */
    public static String call(final CordovaActivity web, String service, String action, String args) throws Exception {
        final String id = service + (++calls);
        web.exec(service, action, id, args);
        StandIns.waitFor(() -> lastScript(web) != null && lastScript(web).contains("\"" + id + "\""), 20000);
        return lastScript(web);
    }

    /** The result of a callback script: the JSON inside its [ ]. */
    public static String result(String callback) {
        return callback.substring(callback.indexOf('[') + 1, callback.lastIndexOf(']'));
    }
}

/*
 * Decides whether a page should attempt cookie-based sign-on. onMessage receives page-start URLs
 * and hands them to handleWebViewControl. That method reads an mxControl number from the query and
 * sets isNeedCookieSSO when its lowest bit is 1. A later initCheckSSOToken action runs
 * loginByCookie() in the page only if the flag was set.
 */
package com.welbefen.kit.plugin.web.common;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class MXOAuth extends CordovaPlugin {
    /**
     * Starts false and is only ever set to true in this class, so once a page with bit 1 has been
     * seen, the flag stays set for this plugin instance.
     */
    private boolean isNeedCookieSSO = false;

    private void handleWebViewControl(String URL) {
        if (URL != null) {
            String decodeUrl = null;
            try {
                decodeUrl = URLDecoder.decode(URL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (decodeUrl != null) {
                boolean reusult = true;
                // Requiring "?" or "&" before the name avoids matches inside longer parameter
                // names. The index must be above 0, so a string that begins with "?mxControl=" is
                // ignored.
                int i = decodeUrl.indexOf("?mxControl=");
                if (i < 0) {
                    i = decodeUrl.indexOf("&mxControl=");
                }
                if (i > 0) {
                    String str = decodeUrl.substring(i + 1);
                    i = str.indexOf("&");
                    String mxControlValue = "";
                    if (i != -1) {
                        mxControlValue = str.substring("mxControl".length() + 1, i);
                    } else {
                        mxControlValue = str.substring("mxControl".length() + 1);
                    }
                    try {
                        int mask = Integer.parseInt(mxControlValue);
                        // Mask 3 has bit 1 set, so the flag turns on, while mask 2 leaves it
                        // unchanged. An empty or non-numeric value is logged and ignored.
                        if ((mask & 1) == 1) {
                            this.isNeedCookieSSO = reusult;
                        }
                    } catch (NumberFormatException eNumber) {
                        eNumber.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Any other action, or this action before the flag is set, returns false; callbackContext
        // is never answered in either case.
        if (TextUtils.isEmpty(action) || !action.equals("initCheckSSOToken") || !this.isNeedCookieSSO) {
            return false;
        }
        ((CordovaActivity) this.cordova.getActivity()).sendJavascript("loginByCookie()");
        return true;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Non-string or empty data returns null without reaching super.onMessage.
        if (data == null || !(data instanceof String)) {
            return null;
        }
        String url = (String) data;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if ("onPageStarted".equals(id)) {
            handleWebViewControl(url);
        }
        if ("onPageFinished".equals(id)) {
            System.out.println("" + id);
        }
        return super.onMessage(id, data);
    }
}

/*
 * Lets page script control the native web window and passes WebView events on to listeners held by
 * the activity's WebManager. Each execute action maps onto one method of the UI-change listener,
 * or of the custom header listener for the nav background colour, and then reports success.
 * Unknown names go to the superclass. onMessage relays title, progress and page start and finish
 * events to the UI-change and webkit-state listeners. On page start it also reads an mxLayout
 * query parameter that sets title, toolbar and option-menu visibility.
 */
package com.welbefen.kit.plugin.web.webui;

import android.text.TextUtils;

import com.welbefen.kit.ui.web.WebManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.mx.MXCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 网页设置
 */
public class WebUi extends MXCordovaPlugin {
    /**
     * The URL is first percent-decoded as UTF-8, so an encoded parameter is matched too. The code
     * then looks for "?mxLayout=" and, failing that, "&mxLayout=". A clear 0x01 bit hides the
     * title, while a set one leaves it unchanged. Bit 0x02 hides or shows the toolbar, and bit
     * 0x04 does the same for the option menu. A missing listener, a failed decode or a non-integer
     * value leaves the UI untouched.
     */
    private void handleWebViewLayout(Object data, WebManager webManager) {
        if (data == null || !(data instanceof String))
            return;
        String url = (String) data;
        if (TextUtils.isEmpty(url))
            return;
        WebManager.OnWebViewUIChangeListener changeListener = webManager.getOnWebViewUIChangeListener();
        if (changeListener == null)
            return;
        String decodeUrl = null;
        try {
            decodeUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (decodeUrl == null)
            return;
        String flagString = "mxLayout";
        int startIndex = decodeUrl.indexOf("?" + flagString + "=");
        if (startIndex < 0) {
            startIndex = decodeUrl.indexOf("&" + flagString + "=");
        }
        if (startIndex > 0) {
            // Dropping the leading '?' or '&' leaves a string that starts with "mxLayout=", so the
            // value begins at flagString.length() + 1 and runs to the next '&' or the end.
            // Example: "page.html?a=1&mxLayout=6&b=2" gives subString "mxLayout=6&b=2", childEnd
            // 10 and value "6".
            String subString = decodeUrl.substring(startIndex + 1);
            int childEnd = subString.indexOf("&");

            String newChildString = null;
            if (childEnd != -1)
                newChildString = subString.substring(flagString.length() + 1, childEnd);
            else
                newChildString = subString.substring(flagString.length() + 1);
            try {
                // Continuing the example, 6 is binary 110. Bit 0x01 is clear, so the title is
                // hidden, while 0x02 and 0x04 are set, so the toolbar and option menu are shown.
                int option = Integer.parseInt(newChildString);
                if ((option & 0x01) == 0)
                    changeListener.hideWebViewTitle();
                if ((option & 0x02) == 0)
                    changeListener.hideToolbar();
                else
                    changeListener.showToolbar();
                if ((option & 0x04) == 0)
                    changeListener.hideOptionMenu();
                else
                    changeListener.showOptionMenu();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Both lookups happen before the action is checked. Without a CordovaActivity, a
        // WebManager or a UI-change listener, every action returns false, including setNavBgColor
        // and any action the superclass would handle.
        WebManager webManager = null;
        if (cordova.getActivity() instanceof CordovaActivity)
            webManager = ((CordovaActivity) cordova.getActivity()).getWebManager();
        if (webManager == null)
            return false;
        WebManager.OnWebViewUIChangeListener changeListener = webManager.getOnWebViewUIChangeListener();
        if (changeListener == null) {
            return false;
        }
        boolean result = true;
        if (TextUtils.isEmpty(action)) {
            result = false;
        } else if (action.equals("hideWebViewTitle")) {
            changeListener.hideWebViewTitle();
            callbackContext.success();
        } else if (action.equals("showWebViewTitle")) {
            changeListener.showWebViewTitle(args.getString(0));
            callbackContext.success();
        } else if (action.equals("setWebViewTitle")) {
            changeListener.setWebViewTitle(args.getString(0));
            callbackContext.success();
        } else if (action.equals("hideOptionMenu")) {
            changeListener.hideOptionMenu();
            callbackContext.success();
        } else if (action.equals("showOptionMenu")) {
            changeListener.showOptionMenu();
            callbackContext.success();
        } else if (action.equals("hideToolbar")) {
            changeListener.hideToolbar();
            callbackContext.success();
        } else if (action.equals("showToolbar")) {
            changeListener.showToolbar();
            callbackContext.success();
        } else if (action.equals("closeWindow")) {
            changeListener.closeWindow();
            callbackContext.success();
        } else if (action.equals("disableBackKey")) {
            changeListener.disableBackKey();
            callbackContext.success();

        } else if (action.equals("setNavBgColor")) {
            // The colour string goes to the header listener as given, and success is reported even
            // when no header listener is set.
            String bgColor = args.getString(0);
            WebManager.CoutomHeaderListener headerListener = webManager.getCoutomHeaderListener();
            if (headerListener != null) {
                headerListener.setColor(bgColor);
            }
            callbackContext.success();

        } else {
            return super.execute(action, args, callbackContext);
        }
        return result;
    }


    @Override
    public Object onMessage(String id, Object data) {
        // Without a WebManager this returns null at once, so the superclass's onMessage is not
        // reached for any message id.
        WebManager webManager = null;
        if (cordova.getActivity() instanceof CordovaActivity)
            webManager = ((CordovaActivity) cordova.getActivity()).getWebManager();
        if (webManager == null)
            return null;
        if ("onReceivedTitle".equals(id)) {
            String title = (String) data;
            WebManager.OnWebViewUIChangeListener changeListener = webManager.getOnWebViewUIChangeListener();
            if (changeListener != null) {
                changeListener.setWebViewTitle(title);
            }
        } else if ("onProgressChanged".equals(id)) {
            // The payload must be an Integer, because the cast unboxes it; null or any other type
            // throws.
            int newProgress = (int) data;
            WebManager.OnWebkitStateChangeListener stateChangeListener = webManager.getOnWebkitStateChangeListener();
            if (stateChangeListener != null) {
                stateChangeListener.onProgressChanged(newProgress);
            }
        } else if ("onPageStarted".equals(id)) {
            // Layout flags are applied before the state listener hears onPageStarted.
            // handleWebViewLayout ignores a payload that is not a non-empty String.
            if (webManager.getOnWebViewUIChangeListener() != null) {
                handleWebViewLayout(data, webManager);
            }
            WebManager.OnWebkitStateChangeListener stateChangeListener = webManager.getOnWebkitStateChangeListener();
            if (stateChangeListener != null) {
                stateChangeListener.onPageStarted();
            }
        } else if ("onPageFinished".equals(id)) {
            WebManager.OnWebkitStateChangeListener stateChangeListener = webManager.getOnWebkitStateChangeListener();
            if (stateChangeListener != null) {
                stateChangeListener.onPageFinished();
            }
        }

        return super.onMessage(id, data);
    }
}

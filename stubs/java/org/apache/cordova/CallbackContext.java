// Stand-in for Apache Cordova's Android host (served only as an androidx AAR that can't be built against here):
// the page's callback for one exec call. A result is delivered to the page as
// cordova.callbackFromNative('<id>', <isSuccess>, <status>, [<message>], <keepCallback>).
// mxError is the customised host's error form: {"success":false,"message":...}.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackContext {
    private static final String TAG = "CallbackContext";

    private final String callbackId;
    private final CordovaActivity host;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaActivity host) {
        this.callbackId = callbackId;
        this.host = host;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                Log.w(TAG, "Attempted to send a second callback for ID: " + callbackId);
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        PluginResult.Status status = pluginResult.getStatus();
        boolean success = status == PluginResult.Status.OK || status == PluginResult.Status.NO_RESULT;
        String message = pluginResult.getEncodedMessage();
        host.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + status.ordinal() + ",[" + (message == null ? "" : message) + "]," + pluginResult.getKeepCallback() + ");");
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void mxError(String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("message", message);
        } catch (JSONException e) {
            // keys are fixed strings: cannot happen
        }
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, result));
    }
}

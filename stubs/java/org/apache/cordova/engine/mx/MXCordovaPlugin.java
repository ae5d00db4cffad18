// Stand-in for the customised Cordova host's MX engine plugin base (org.apache.cordova.engine.mx is not served
// anywhere): a CordovaPlugin that also builds the MX callback result {"success":<bool>[,"message":<text>]},
// the same shape CallbackContext.mxError sends.
package org.apache.cordova.engine.mx;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class MXCordovaPlugin extends CordovaPlugin {

    protected JSONObject generateCallBackResult(boolean success, String message) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("success", success);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }
}

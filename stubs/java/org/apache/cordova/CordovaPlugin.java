// Stand-in for Apache Cordova's Android host (served only as an androidx AAR that can't be built against here):
// the base of the kit's web plugins. The host (CordovaActivity) sets `cordova`, hands exec calls to execute and
// page events to onMessage ("onPageStarted"/"onPageFinished" with the url, "onReceivedTitle" with the title,
// "onProgressChanged" with an Integer), asks onOverrideUrlLoading, shouldAllowRequest and remapUri for each
// navigation/request, and gives onActivityResult the result of an activity a plugin started.
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;

    /** Returns whether the action was handled; false makes the host answer INVALID_ACTION. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    /** True to stop the WebView loading the url itself. */
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    /** Another uri to read the request from, or null to leave it alone. */
    public Uri remapUri(Uri uri) {
        return null;
    }

    /** TRUE/FALSE to allow/block a request, null for no opinion. */
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}

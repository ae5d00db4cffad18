// Stand-in for Apache Cordova's Android host (served only as an androidx AAR that can't be built against here):
// the result of a plugin call, sent back to the page by CallbackContext.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    /** The message as JavaScript source (a quoted string or a JSON object), or null for none. */
    private final String encodedMessage;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.encodedMessage = null;
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : message.toString();
    }

    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }
}

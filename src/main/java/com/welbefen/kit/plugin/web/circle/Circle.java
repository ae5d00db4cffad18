/*
 * Lets a web page post a text message to a circle or switch the app to a group. sendTextMessage
 * sends through MessageApi. On success it shows a toast, records the circle as the selected group
 * for the current identity, and returns the result serialised with fastjson; on failure it returns
 * the error message. switchToGroup asks MXUIEngine to switch circles and then broadcasts a
 * force-refresh intent.
 */
package com.welbefen.kit.plugin.web.circle;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.PreferenceDatabase;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Circle extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackCtx) throws JSONException {
        boolean ret = false;
        if (TextUtils.isEmpty(action)) {
            return ret;
        }

        if (action.equals("sendTextMessage")) {
            ret = true;
            final int circleId = args.getInt(0);
            String content = args.getString(1);
            MessageApi messageApi = new MessageApi();
            // Only the circle id and text content are supplied; the other four message fields are
            // passed as null.
            messageApi.sendMessage(circleId, null, null, content, null, null, new ApiCallback(cordova.getActivity(), false,
                    cordova.getActivity().getString(R.string.mx_warning_dialog_title),
                    cordova.getActivity().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object result) {
                    AppUtils.showToast(Circle.this.cordova.getActivity().getBaseContext(), R.string.mx_message_create_complete_toast_text, Toast.LENGTH_SHORT);
                    // Persisting the circle here means a successful send also makes it the
                    // remembered selected group.
                    Circle.this.storeSelectedGroup(circleId);
                    callbackCtx.success(JSON.toJSONString(result));
                }

                @Override
                public void failure(MXError mxError) {
                    callbackCtx.mxError(mxError.getMessage());
                }
            });

        } else if (action.equals("switchToGroup")) {
            // This branch never answers callbackCtx.
            ret = true;
            int groupId = args.getInt(0);
            MXUIEngine.getInstance().switchToCircle(cordova.getActivity(), groupId);
            // Sent after switchToCircle returns; the intent carries only its action string, with
            // no group id.
            cordova.getActivity().sendBroadcast(new Intent("com.welbefen.forcerefresh"));
        }
        return ret;
    }

    protected void storeSelectedGroup(int circleId) {
        // Requires a logged-in user, since the current user and its current identity are
        // dereferenced; the identity id is the key under which circleId is stored.
        PreferenceDatabase.getInstance(cordova.getActivity().getBaseContext()).setSelectedGroup(DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId(), circleId);
    }
}

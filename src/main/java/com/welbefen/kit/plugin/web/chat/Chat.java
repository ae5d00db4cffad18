/*
 * Bridges web-page actions to the messaging API. execute dispatches on the action string to delete
 * a message, open a chat with the given user ids, build and send a ConversationGraph, or open a
 * conversation by id. Each branch fetches MXAPI and returns true once it recognises the action;
 * empty or unknown actions return false. Only deleteMsg and createGraph answer callbackCtx. chat
 * reports failures as a toast, and openConversation sends nothing back.
 */
package com.welbefen.kit.plugin.web.chat;

import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends CordovaPlugin {
    /**
     * Null or empty ids return false without touching the API. Any other value is parsed as an
     * int, so a non-numeric id such as "abc" throws NumberFormatException to the caller instead of
     * returning false.
     */
    private boolean deleteMsgByID(String msgId) {
        if (msgId != null && !"".equals(msgId)) {
            MXAPI api = MXAPI.getInstance(this.cordova.getActivity().getBaseContext());
            return api.removeConversationMessage(Integer.parseInt(msgId));
        }
        return false;
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackCtx) throws JSONException {
        boolean ret = false;
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("deleteMsg")) {
                ret = true;
                PluginResult pluginResult;
                if (deleteMsgByID(args.getString(0))) {
                    pluginResult = new PluginResult(PluginResult.Status.OK);
                } else {
                    pluginResult = new PluginResult(PluginResult.Status.ERROR);
                }
                // Keeping the callback leaves the page's callback registered after this single OK
                // or ERROR result.
                pluginResult.setKeepCallback(true);
                callbackCtx.sendPluginResult(pluginResult);
            } else if (action.equals("chat")) {
                ret = true;
                // Every argument is taken as a user id, so ["12","34"] becomes a two-element uids
                // array passed to chat.
                String[] uids = new String[args.length()];
                for (int i = 0; i < args.length(); i++) {
                    uids[i] = args.getString(i);
                }
                MXAPI api = MXAPI.getInstance(this.cordova.getActivity());
                api.chat(uids, new MXApiCallback() {

                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    // Only failure is surfaced, as a short toast with the error message; loading
                    // and success send nothing to the page.
                    @Override
                    public void onFail(MXError error) {
                        AppUtils.showToast(Chat.this.cordova.getActivity().getBaseContext(), error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });

            } else if (action.equals("createGraph")) {
                ret = true;
                JSONObject params = args.getJSONObject(0);
                // optString yields "" for a missing key, so absent text fields become empty
                // strings rather than failing the call.
                String title = params.optString("title");
                String image_url = params.optString("image_url");
                String url = params.optString("url");
                String app_url = params.optString("app_url");
                String description = params.optString("description");
                // The uids key must hold an array, because optJSONArray returns null for a missing
                // key and length() is called on the result below.
                JSONArray uidsArray = params.optJSONArray("uids");
                String[] uids = new String[uidsArray.length()];
                for (int i = 0; i < uidsArray.length(); i++) {
                    uids[i] = uidsArray.optString(i);
                }
                ConversationGraph graph = new ConversationGraph();
                graph.setTitle(title);
                graph.setImage(image_url);
                graph.setUrl(url);
                graph.setApp_url(app_url);
                graph.setDescription(description);
                MXAPI api = MXAPI.getInstance(this.cordova.getActivity().getBaseContext());
                api.createGraph(this.cordova.getActivity(), graph, uids, new MXJsonCallBack() {

                    @Override
                    public void onResult(String json) {
                        // The raw JSON string produced by createGraph is handed to the page as the
                        // success value.
                        callbackCtx.success(json);
                    }

                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(MXError error) {
                        callbackCtx.mxError(error.getMessage());
                    }
                });
            } else if (action.equals("openConversation")) {
                ret = true;
                int converId = args.getInt(0);
                // Ids of zero or below are ignored silently, and no result is sent to callbackCtx
                // in either case.
                if (converId > 0) {
                    MXAPI api = MXAPI.getInstance(this.cordova.getActivity().getBaseContext());
                    api.openConversation(converId);
                }
            }
        }
        return ret;
    }
}

/*
 * Connects page script with native sharing in both directions. Calls from the page copy a JSON
 * link description into a ShareLink and pass it to MXAPI for chat or circle sharing, or to
 * CollectionService for saving. Once a page finishes loading, listeners are set on the activity's
 * WebManager, so taps on the native share and collection menus run MXShare functions in the page's
 * JavaScript. Without a CordovaActivity that has a WebManager, this menu wiring is skipped without
 * any error.
 */
package com.welbefen.kit.plugin.web.share;

import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CollectionService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.ui.web.WebManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends CordovaPlugin {

    /**
     * Makes a tap on the native collection entry run MXShare.addToCollection() in the page.
     * Returns without doing anything when the activity is not a CordovaActivity or has no
     * WebManager.
     */
    private void initCollectionClickListener() {
        WebManager webManager = null;
        if (cordova.getActivity() instanceof CordovaActivity)
            webManager = ((CordovaActivity) cordova.getActivity()).getWebManager();
        if (webManager == null)
            return;

        webManager.setOnCollectionClickListener(new WebManager.OnCollectionClickListener() {
            @Override
            public void onLinkCollection() {
                ((CordovaActivity) cordova.getActivity()).sendJavascript("MXShare.addToCollection()");
            }
        });
    }

    /**
     * Uses the same lookup as the collection listener, but installs one listener with two
     * callbacks, routing chat taps to MXShare.shareToChat() and circle taps to
     * MXShare.shareToCircle().
     */
    private void initShareClickListener() {
        WebManager webManager = null;
        if (cordova.getActivity() instanceof CordovaActivity)
            webManager = ((CordovaActivity) cordova.getActivity()).getWebManager();
        if (webManager == null)
            return;
        webManager.setOnShareClickListener(new WebManager.OnShareClickListener() {
            @Override
            public void onShareToChatClick() {
                ((CordovaActivity) cordova.getActivity()).sendJavascript("MXShare.shareToChat()");
            }

            @Override
            public void onShareToCircleClick() {
                ((CordovaActivity) cordova.getActivity()).sendJavascript("MXShare.shareToCircle()");
            }
        });
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        if (TextUtils.isEmpty(action)) {
            result = false;
        } else if (action.equals("shareToChat") || action.equals("shareToCircle") || action.equals("shareToChatAuto") || action.equals("addToCollection")) {
            // The first argument must be a JSON object, or getJSONObject throws. optString yields
            // an empty string for any absent key, so a link with no title or url is still built
            // and passed on.
            JSONObject jsonObject = args.getJSONObject(0);
            String title = jsonObject.optString("title");
            String imageUrl = jsonObject.optString("image_url");
            String url = jsonObject.optString("url");
            String app_url = jsonObject.optString("app_url");
            String description = jsonObject.optString("description");

            String source_id = jsonObject.optString("source_id");
            String source_type = jsonObject.optString("source_type");

            ShareLink link = new ShareLink();
            link.setTitle(title);
            link.setThumbnail(imageUrl);
            link.setUrl(url);
            link.setAppUrl(app_url);
            link.setDesc(description);
            link.setSource_id(source_id);
            link.setSource_type(source_type);
            // Only the chat-auto branch settles the callback; the chat, circle and collection
            // branches return true without calling success or error.
            if (action.equals("shareToChat"))
                MXAPI.getInstance(cordova.getActivity()).shareToChat(cordova.getActivity(), link);
            else if (action.equals("shareToCircle"))
                MXAPI.getInstance(cordova.getActivity()).shareToCircle(cordova.getActivity(), link);
            else if (action.equals("shareToChatAuto")) {
                // -1 is the default when the key is absent or not numeric, so such a call is
                // rejected below rather than sent. A real id of -1 would be rejected the same way.
                int conversation_id = jsonObject.optInt("conversation_id", -1);
                if (conversation_id != -1) {
                    MXAPI.getInstance(cordova.getActivity()).shareToChatAuto(cordova.getActivity(), link, conversation_id, new MXJsonCallBack() {
                        @Override
                        public void onLoading() {

                        }

                        // Failures reach the page as an error carrying the MXError message.
                        // onLoading and onResult do nothing, so only onFail and onSuccess settle
                        // the callback.
                        @Override
                        public void onFail(MXError data) {
                            callbackContext.mxError(data.getMessage());

                        }

                        @Override
                        public void onResult(String data) {

                        }

                        @Override
                        public void onSuccess() {
                            callbackContext.success();
                        }
                    });
                } else {
                    callbackContext.mxError("conversation_id is required");
                }


            } else if (action.equals("addToCollection")) {
                // Only the link's title and url are saved. The ApiCallback gets the activity,
                // true, and the warning-dialog title and in-progress strings; on success it shows
                // a short toast through its mContext.
                new CollectionService().addUrlCollection(link.getTitle(), link.getUrl(), new ApiCallback(cordova.getActivity(), true, cordova.getActivity().getString(R.string.mx_warning_dialog_title), cordova.getActivity().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object o) {
                        AppUtils.showToast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                    }
                });
            }
        } else {
            result = false;
        }
        return result;
    }


    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageStarted".equals(id)) {

        }
        // Runs after every finished page load, so both listeners are set again for each page.
        if ("onPageFinished".equals(id)) {
            initShareClickListener();
            initCollectionClickListener();
        }
        return super.onMessage(id, data);
    }
}

package com.welbefen.kit.api.callback;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.api.bean.MXError;

/**
 * Request callback that passes the response as a JSON string to {@link #onSuccess(String)},
 * or a non-null error to {@link #onFailure(MXError)}.
 */
public abstract class MXRequestCallBack extends ApiCallback {

    public MXRequestCallBack(Context context) {
        super(context);
    }

    public MXRequestCallBack(Context context, boolean isApplicationLevel, String cardId,
                             String cardUserId) {
        super(context, isApplicationLevel, cardId, cardUserId);
    }

    /**
     * Handle request failure
     */
    public abstract void onFailure(MXError error);

    /**
     * Handle success
     */
    public abstract void onSuccess(String response);

    @Override
    public void failure(MXError error) {
        // A null error is dropped, so onFailure never receives null.
        if (error != null)
            onFailure(error);
    }

    @Override
    public void success(Object data) {
        // Data must be a fastjson JSON value; any other type fails the cast before onSuccess runs.
        String result = ((JSON) data).toJSONString();
        onSuccess(result);
    }

}

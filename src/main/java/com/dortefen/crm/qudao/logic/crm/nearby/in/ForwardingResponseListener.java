/*
 * Base for Volley request handlers that hold a NearByCallback and pass failures on to it.
 * Subclasses supply the response handling.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

import com.android.volley.Response;
import com.android.volley.VolleyError;

//把请求错误转发给回调
public abstract class ForwardingResponseListener implements Response.ErrorListener, Response.Listener {

    protected NearByCallback callback;

    public ForwardingResponseListener(NearByCallback callback) {
        this.callback = callback;
    }

    public void forwardError(NearByInterfaceType type, NearByErrorCode errorCode, VolleyError error, String errorM, Object extrasE) {
        // With a null callback the error is dropped without notice.
        if (callback != null) {
            callback.onFail(type, errorCode, error, errorM, extrasE);
        }
    }
}

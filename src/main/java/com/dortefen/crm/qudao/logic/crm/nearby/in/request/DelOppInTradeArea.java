/*
 * Removes one opportunity record from a trade area on the server and reports the result to a
 * NearByCallback. The form carries user name, token and owner id from preferences plus the two
 * ids. It is sent through Task, with this object as both reply and error handler. A reply is
 * passed on unread, and failures are sorted into timeout, business error or other in
 * onErrorResponse before going to forwardError.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ForwardingResponseListener;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 在商圈删除机会点
 */
public class DelOppInTradeArea extends ForwardingResponseListener {
    public static final NearByInterfaceType delOppInTradeAreaAction = NearByInterfaceType.ACTION_DEL_OPP_IN_TRADE_AREA;

    public DelOppInTradeArea(NearByCallback callback) {
        super(callback);
    }

    /**
     * 请求参数
     */
    private HashMap<String, String> buildParams(String tradeAreaId, String catId) {
        // Unlike the category requests, this form has no bspId or deptId.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        // The trade-area id goes out as "areaId" and the catId argument as "businessId".
        params.put("areaId", tradeAreaId);
        params.put("businessId", catId);

        return params;
    }

    //处理删除是否成功
    public void handleDelOppResult(String response) {
        // The raw reply is passed on without checking its content.
        if (callback != null) {
            callback.onSuccess(delOppInTradeAreaAction, response);
        }
    }

    public void delOppInTradeArea(String tradeAreaId, String catId) {
        Task.delOppInTradeArea(buildParams(tradeAreaId, catId), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            // Timeouts map to ERROR_TIME_OUT with no message. The (Object) cast lets the
            // ConnectTimeoutException check compile.
            forwardError(delOppInTradeAreaAction, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError) {
            // res_code and res_message come from the JSON in the error message. -1008002 becomes
            // ERROR_NO_DATA, and anything else becomes ERROR_NO_OTHER.
            JSONObject obj = JSON.parseObject(error.getMessage());
            String res = obj.getString("res_code");
            String resMessage = obj.getString("res_message");
            if (res.equals("-1008002")) {
                forwardError(delOppInTradeAreaAction, NearByErrorCode.ERROR_NO_DATA, error, resMessage, "");
            } else {
                forwardError(delOppInTradeAreaAction, NearByErrorCode.ERROR_NO_OTHER, error, resMessage, "");
            }
        } else {
            forwardError(delOppInTradeAreaAction, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // The body is cast to String.
        handleDelOppResult((String) response);
    }
}

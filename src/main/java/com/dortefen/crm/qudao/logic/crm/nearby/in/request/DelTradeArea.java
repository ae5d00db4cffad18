/*
 * Deletes a trade area by id and reports the outcome to a NearByCallback. delTradeArea builds a
 * form from the id and three session values in preferences. It sends the form through Task, with
 * this object handling both reply and failure. A reply goes to onSuccess as a raw string, and
 * failures are mapped to NearByErrorCode values in onErrorResponse and passed to forwardError.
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
 * 删除商圈板块
 */
public class DelTradeArea extends ForwardingResponseListener {
    public static final NearByInterfaceType delTradeAreaAction = NearByInterfaceType.ACTION_DEL_OPP_TRADE_AREA;

    public DelTradeArea(NearByCallback callback) {
        super(callback);
    }

    /**
     * 请求参数
     */
    private HashMap<String, String> buildParams(String tradeAreaId) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The id is sent under "taId". The form carries no bspId.
        params.put("taId", tradeAreaId);
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));

        return params;
    }

    public void delTradeArea(String tradeAreaId) {
        Task.delTradeArea(buildParams(tradeAreaId), this, this);
    }

    //处理删除是否成功
    public void handleDelTradeAreaResult(String response) {
        // The raw reply is forwarded without being parsed or checked.
        if(callback != null){
            callback.onSuccess(delTradeAreaAction, response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            // Timeouts map to ERROR_TIME_OUT with no message. The (Object) cast lets the
            // ConnectTimeoutException check compile.
            forwardError(delTradeAreaAction, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError) {
            // The error message is JSON. Code -1008002 gives ERROR_NO_DATA and other codes give
            // ERROR_NO_OTHER, each with res_message.
            JSONObject obj = JSON.parseObject(error.getMessage());
            String res = obj.getString("res_code");
            String resMessage = obj.getString("res_message");
            if (res.equals("-1008002")) {
                forwardError(delTradeAreaAction, NearByErrorCode.ERROR_NO_DATA, error, resMessage, "");
            } else {
                forwardError(delTradeAreaAction, NearByErrorCode.ERROR_NO_OTHER, error, resMessage, "");
            }
        } else {
            forwardError(delTradeAreaAction, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // The body is cast to String.
        handleDelTradeAreaResult((String) response);
    }
}

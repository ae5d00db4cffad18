/*
 * Fetches trade-area figures for the logged-in user and hands them to a NearByCallback.
 * countTradeArea sends only session values from preferences through Task, with this object
 * handling both reply and error. onResponse parses the "data" array into TradeAreaBean objects and
 * stores them in tradeAreas before calling onSuccess, so the callback can read them through
 * getTradeAreas. Transport and business failures are mapped to NearByErrorCode values in
 * onErrorResponse and sent through forwardError.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.TradeAreaBean;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ForwardingResponseListener;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 计算商圈数据
 */
public class CountTradeArea extends ForwardingResponseListener {
    public static final NearByInterfaceType countTradeAreaAction = NearByInterfaceType.ACTION_COUNT_TRADE_AREA;

    public CountTradeArea(NearByCallback callback) {
        super(callback);
    }

    /**
     * 请求参数
     */
    private HashMap<String, String> buildParams() {
        // The request takes no arguments of its own; all four values come from preferences when it
        // is built.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));

        return params;
    }

    public void countTradeArea() {
        Task.countTradeArea(buildParams(), this, this);
    }

    /**
     * Null until the first reply parses. Each success replaces the list, and a failed parse leaves
     * the previous one in place.
     */
    public List<TradeAreaBean> tradeAreas = null;

    public void parseTradeAreas(String response) {
        boolean parsed = false;
        try {
            // "data" is read as a raw string and parsed as a TradeAreaBean array. A parse failure
            // is printed and reported through the error callback.
            JSONObject obj = JSON.parseObject(response);
            tradeAreas = JSON.parseArray(obj.getString("data"), TradeAreaBean.class);
            // parsed is set before the callback runs, so an exception thrown inside onSuccess is
            // only printed and does not also raise an error report.
            parsed = true;
            if (callback != null) {
                callback.onSuccess(countTradeAreaAction, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) forwardError(countTradeAreaAction, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");
        }
    }

    public List<TradeAreaBean> getTradeAreas() {
        return tradeAreas;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Timeouts map to ERROR_TIME_OUT without a server message. The (Object) cast lets the
        // check against ConnectTimeoutException compile.
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            forwardError(countTradeAreaAction, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError) {
            // The error message is read as JSON. res_code -1008002 maps to ERROR_NO_DATA and any
            // other code to ERROR_NO_OTHER, both carrying res_message.
            JSONObject obj = JSON.parseObject(error.getMessage());
            String res = obj.getString("res_code");
            String resMessage = obj.getString("res_message");
            if (res.equals("-1008002")) {
                forwardError(countTradeAreaAction, NearByErrorCode.ERROR_NO_DATA, error, resMessage, "");
            } else {
                forwardError(countTradeAreaAction, NearByErrorCode.ERROR_NO_OTHER, error, resMessage, "");
            }
        } else {
            // Other failures carry no server message.
            forwardError(countTradeAreaAction, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // The body is cast to String before parsing.
        parseTradeAreas((String) response);
    }
}

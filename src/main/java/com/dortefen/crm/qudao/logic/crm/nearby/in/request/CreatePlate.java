/*
 * Sends a create request for a trade area given by name, coordinates, radius, address, source and
 * category, then reports the outcome to a NearByCallback. createPlate passes its seven strings to
 * buildParams, which adds session values from preferences and settles the category name. The map
 * then goes to Task, with this object as reply and error handler. A successful reply is handed on
 * unparsed, and errors are split into timeout, business error and other in onErrorResponse.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import android.text.TextUtils;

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
 * 新建板块
 */
public class CreatePlate extends ForwardingResponseListener {
    public static final NearByInterfaceType createPlateAction = NearByInterfaceType.ACTION_CREATE_PLATE;

    public CreatePlate(NearByCallback callback) {
        super(callback);
    }

    /**
     * 请求参数
     */
    private HashMap<String, String> buildParams(String catName, String tradeAreaName, String latitude,
                                                String longitude, String radius, String addr, String source) {
        // The arguments arrive as catName, tradeAreaName, latitude, longitude, so callers must
        // pass latitude before longitude. Only the keys matter in the map, since HashMap keeps no
        // order.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));

        params.put("tradeAreaName", tradeAreaName);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("source", source);
        params.put("radius", radius);//范围
        params.put("addr", addr);

        // source must not be null, because equals is called on it. When source is "1" and catName
        // is null or empty, the fixed name "公海" is sent instead. For example, source "1" with
        // catName "" sends "公海", while source "2" with catName "" sends "" unchanged.
        if(source.equals("1") && TextUtils.isEmpty(catName)){
            params.put("catName", "公海");
        }else{
            params.put("catName", catName);
        }

        return params;
    }

    public void handleCreateResult(String response) {
        // Nothing is read from the reply; the raw string goes straight to onSuccess.
        if (callback != null) {
            callback.onSuccess(createPlateAction, response);
        }
    }

    public void createPlate(String catName, String tradeAreaName, String latitude, String longitude, String radius, String addr, String source) {
        // Each call builds a fresh map, so calls made one after another on one instance share no
        // parameters.
        Task.createPlate(buildParams(catName, tradeAreaName, latitude, longitude, radius, addr, source), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            // Both timeout types map to ERROR_TIME_OUT without a message. The (Object) cast lets
            // the ConnectTimeoutException check compile.
            forwardError(createPlateAction, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError) {
            // The BusinessError message is JSON with res_code and res_message. Code -1008002 gives
            // ERROR_NO_DATA and any other code gives ERROR_NO_OTHER.
            JSONObject obj = JSON.parseObject(error.getMessage());
            String res = obj.getString("res_code");
            String resMessage = obj.getString("res_message");
            if (res.equals("-1008002")) {
                forwardError(createPlateAction, NearByErrorCode.ERROR_NO_DATA, error, resMessage, "");
            } else {
                forwardError(createPlateAction, NearByErrorCode.ERROR_NO_OTHER, error, resMessage, "");
            }
        } else {
            forwardError(createPlateAction, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // The reply is cast to String, so another body type would throw ClassCastException.
        handleCreateResult((String) response);
    }
}

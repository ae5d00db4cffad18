/*
 * Asks the server whether the current user may use a given app id and reports a yes/no outcome.
 * checkPermission or requestPermission stores the app id in a field and starts a request. The
 * request carries the shared auth parameters plus appId and userName, and this task is passed as
 * both listeners. onResponse then feeds the body through parseResponse, parseResult and
 * parseAppPermissions, and each parse path ends in notifyResult. Because appId is one field read
 * by both the request and the parse, one instance should carry one check at a time.
 */
package com.dortefen.crm.qudao.logic.center.permission;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

/**
 * description: app应用权限管理
 */
public class AppPermissionTask extends BaseAuthTask {

    public static final BaseTaskType PERMISSION_TYPE = BaseTaskType.PERMISSION_TAG;

    private static final String DEFAULT_PERMISSION_ERROR_MSG = "您没有权限使用该功能";

    private String appId;
    private PermissionCallback callback;

    public AppPermissionTask(BaseResultListener listener) {
        super(listener, PERMISSION_TYPE);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void checkPermission(String appId) {
        this.appId = appId;
        start("http://mis.crm.example/passport/getIndexPermission", buildParams(appId), this, this);
    }

    private HashMap<String, String> buildParams(String appId) {
        HashMap<String, String> params = buildBaseParams();
        params.put("appId", appId);
        // Replaces the userName already set by buildBaseParams with the value of the same
        // preference.
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        return params;
    }

    public void requestPermission(int liftStart, int liftEnd, String appId) {
        // A null or empty appId sends nothing and notifies nobody, so the caller gets no result at
        // all.
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
            start(liftStart, liftEnd, "http://mis.crm.example/passport/getIndexPermission", buildParams(appId), this, this);
        }
    }

    @Override
    public void onResponse(Object object) {
        // Assumes the response body arrives as a String; the cast fails on any other type.
        parseResponse((String) object);
    }

    public void parseResponse(String json) {

        if (!TextUtils.isEmpty(json)) {
            parseResult(json);
        } else {
            notifyResult(false, BaseTaskError.ERROR_NO_OTHER, DEFAULT_PERMISSION_ERROR_MSG);
        }
    }

    /**
     * 解析列表json数据,对列表数据进行判断
     *
     * @param json 服务器返回的数据
     */
    public void parseResult(String json) {
        try {
            JSONObject totalObject = JSON.parseObject(json);
            String res_code = totalObject.getString("res_code");
            String errorMsg = totalObject.getString("res_message");
            // Only res_code "0" goes on to the per-app check. "-1008001" is reported as a timeout
            // with the server's own message, and any other code uses the default message. A parse
            // exception, such as a non-JSON body, also gives the default failure.
            if ("0".equals(res_code)) {
                parseAppPermissions(totalObject.getString("data"));
            } else if ("-1008001".equals(res_code)) {
                notifyResult(false, BaseTaskError.ERROR_TIME_OUT, errorMsg);
            } else {
                notifyResult(false, BaseTaskError.ERROR_NO_OTHER, DEFAULT_PERMISSION_ERROR_MSG);
            }
        } catch (Exception e) {
            notifyResult(false, BaseTaskError.ERROR_NO_OTHER, DEFAULT_PERMISSION_ERROR_MSG);
        }
    }


    /**
     * Only the first array entry whose appId equals the stored one decides the result. A null
     * appId throws inside the try and is reported as a failure.
     */
    private void parseAppPermissions(String data) {
        try {
            JSONArray array = JSON.parseArray(data);
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject applistTag = array.getJSONObject(i);
                    if (appId.equals(applistTag.getString("appId"))) {
                        String permissionTag = applistTag.getString("permissionTag");
                        // This is a plain substring test. For appId "12", a permissionTag of
                        // "3,12" grants access, while "3,4" breaks out of the loop to the failure
                        // below.
                        if (!TextUtils.isEmpty(permissionTag) && permissionTag.contains(appId)) {
                            notifyResult(true, null, null);
                            return;
                        }
                        break;
                    }
                }
                notifyResult(false, BaseTaskError.ERROR_NO_OTHER, DEFAULT_PERMISSION_ERROR_MSG);
            } else {
                notifyResult(false, BaseTaskError.ERROR_NO_OTHER, DEFAULT_PERMISSION_ERROR_MSG);
            }
        } catch (Exception e) {
            notifyResult(false, BaseTaskError.ERROR_NO_OTHER, DEFAULT_PERMISSION_ERROR_MSG);
        }
    }

    /**
     * A set callback takes precedence, and it receives only the app id, flag and message, so the
     * error value is dropped. Without a callback, success reaches the listener with a null
     * message.
     */
    private void notifyResult(boolean hasPermission, BaseTaskError error, String msg) {
        if (callback != null) {
            callback.onResult(appId, hasPermission, msg);
        } else {
            if (hasPermission) {
                mListener.onSuccess(PERMISSION_TYPE, msg);
            } else {
                mListener.onFail(PERMISSION_TYPE, error, msg, null);
            }
        }
    }

    @Override
    public Object getData() {
        // Returns no payload; the result is delivered only through notifyResult.
        return null;
    }

}

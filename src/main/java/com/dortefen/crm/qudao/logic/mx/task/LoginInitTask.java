/*
 * Fetches login initialization data. It posts a fixed platform tag, stores any update-related
 * fields from the reply in PrefsUtil, and reports the initKey through the listener's onSuccess.
 * handleResponse runs through onResponse and sends every outcome to the listener. getData always
 * returns null, so the initKey is available only from the success callback.
 */
package com.dortefen.crm.qudao.logic.mx.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

public class LoginInitTask extends BaseTaskInterface {

    public static final BaseTaskType TASK_TYPE = BaseTaskType.LOGIN_INIT;

    public LoginInitTask(BaseResultListener listener) {
        super(listener, TASK_TYPE);
    }

    public void requestLoginInit()
    {
        start("http://mis.example/passport/loginInit",buildParams(),this,this);
    }

    public void handleResponse(String result) {

        if (TextUtils.isEmpty(result)) {
            this.mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_NO_DATA, "没有数据", null);
        } else {
            try {
                JSONObject jsonObject = JSON.parseObject(result);

                String code = jsonObject.getString("res_code");

                // A missing res_code is reported as ERROR_NO_OTHER here, while any non-zero code,
                // whatever its value, becomes ERROR_TIME_OUT with the server message.
                if (TextUtils.isEmpty(code)) {
                    this.mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_NO_OTHER, "请求错误", null);
                } else if (code.equals("0")) {

                    // Parses the body a second time to read data, accepting it either as a nested
                    // object or as JSON text.
                    JSONObject jo = JSON.parseObject(JSON.parseObject(result).getString("data"));
                    String initKey = jo.getString("initKey");
                    // getIntValue gives 0 when version is absent, so a 0 is treated as missing and
                    // never stored.
                    int version = jo.getIntValue("version");
                    String content = jo.getString("content");
                    String url = jo.getString("url2");
                    String versionShow = jo.getString("versionShow");
                    String isForce = jo.getString("forceUpgrade");

                    // The update fields are written before initKey is checked, so they persist
                    // even when the call then fails for a missing initKey.
                    if (!TextUtils.isEmpty(isForce))
                        PrefsUtil.putString("com.dortefen.crm.force_update", isForce);
                    if (!TextUtils.isEmpty(url))
                        PrefsUtil.putString("com.dortefen.crm.update_url", url);

                    if (version != 0)
                        PrefsUtil.putInt("com.dortefen.crm.version", version);
                    if (!TextUtils.isEmpty(content))
                        PrefsUtil.putString("com.dortefen.crm.update_content", content);
                    if (!TextUtils.isEmpty(versionShow))
                        PrefsUtil.putString("com.dortefen.crm.version.show", versionShow);

                    // Only null counts as missing; an empty initKey is still reported as success.
                    if (initKey != null) {
                        this.mListener.onSuccess(TASK_TYPE, initKey);
                    } else {
                        this.mListener.onFail(TASK_TYPE, BaseTaskError.ERROR_NO_DATA, "没有数据", null);
                    }

                } else {
                    String msg = jsonObject.getString("res_message");

                    this.mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_TIME_OUT, msg, null);
                }
            } catch (Exception e) {
                this.mListener.onFail(TASK_TYPE, BaseTaskError.ERROR_DATA_PARSE, "请求错误", null);
            }
        }

    }

    public HashMap<String,String> buildParams()
    {
        HashMap<String, String> params = new HashMap<>();
        // This fixed platform tag is the only request parameter.
        params.put("platform","android_qudao.phone");

        return params;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String)response);
    }

}

package com.dortefen.crm.qudao.logic.mx.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.logic.mx.core.BaseCallBack;
import com.dortefen.crm.qudao.logic.mx.core.ServiceError;
import com.dortefen.crm.qudao.logic.mx.upgrade.AppUpgradeInfo;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.dortefen.crm.qudao.view.dialog.LoadingDialog;

import java.util.HashMap;

/**
 * Asks the CRM server whether a newer version of this app exists.
 */
public class UpgradeService {

    /**
     * POSTs appId and versionCode to about/checkUpgrade. The callback gets an AppUpgradeInfo from
     * the answer's data, or a ServiceError with the server's message. A patch (smart) upgrade is
     * offered only with a smart_url. With showProgress a loading dialog covers the request.
     */
    public void checkUpgrade(String appId, int versionCode, boolean showProgress, final BaseCallBack callBack) {
        final LoadingDialog dialog = showProgress
                ? new LoadingDialog.Builder(callBack.getContext()).setMessage("正在检查新版本...").create() : null;
        if (dialog != null) {
            dialog.show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("versionCode", String.valueOf(versionCode));
        new Task.OldBaseRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(dialog);
                AppUpgradeInfo info;
                try {
                    info = JSON.parseObject(JSON.parseObject(response).getString("data"), AppUpgradeInfo.class);
                } catch (Exception e) {
                    callBack.onError(new ServiceError(e.getMessage()));
                    return;
                }
                if (info == null) {
                    callBack.onError(new ServiceError(null));
                    return;
                }
                if (TextUtils.isEmpty(info.getSmart_url())) {
                    info.setSmartUpgrade(false);
                }
                callBack.onSuccess(info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(dialog);
                String message = error.getMessage();
                if (error instanceof BusinessError) {
                    try {
                        JSONObject body = JSON.parseObject(error.getMessage());
                        message = body.getString("res_message");
                    } catch (Exception ignored) {
                        // not the JSON envelope: keep the raw text
                    }
                }
                callBack.onError(new ServiceError(message));
            }
        }).start("checkUpgrade", Task.HOST + "about/checkUpgrade", params);
    }

    private static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

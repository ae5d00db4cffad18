package com.welbefen.kit;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers this device for the logged-in user (DEVICE_REGISTER), so the server knows where to
 * push.
 */
public class DeviceRegistrar {

    /**
     * Null values are sent as empty strings.
     */
    public void register(String deviceUuid, String pushToken, String serial, String osVersion, String fingerprint,
                         String model, String appVersion, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(pair("device_uuid", deviceUuid));
        params.add(pair("push_token", pushToken));
        params.add(pair("serial", serial));
        params.add(pair("os_version", osVersion));
        params.add(pair("fingerprint", fingerprint));
        params.add(pair("model", model));
        params.add(pair("app_version", appVersion));
        params.add(pair("platform", "android"));

        ApiRequest request = new ApiRequest();
        request.setMethod(MXMethod.POST);
        request.setInterface(MXInterface.DEVICE_REGISTER);
        request.setHeaders((TreeMap<String, String>) null);
        request.setUploadFiles(null);
        request.setParams(params);
        BaseViewPresenter presenter = new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }
        };
        presenter.setViewCallBack(callback);
        new MXAsyncRequestTask(presenter).execute(request);
    }

    private static NameValuePair pair(String name, String value) {
        return new BasicNameValuePair(name, value == null ? "" : value);
    }
}

/*
 * Sends the device's identifiers and push token as form pairs in one POST to DEVICE_REGISTER, with
 * the platform fixed to android, and hands the response to the caller's callback.
 */
package com.welbefen.kit;

import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.List;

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
        // Always added last and not taken from the caller.
        params.add(pair("platform", "android"));

        ApiRequest.create(MXMethod.POST, MXInterface.DEVICE_REGISTER, params).execute(ApiRequest.passThrough(), callback);
    }

    private static NameValuePair pair(String name, String value) {
        // Turning null into an empty string keeps each of the eight names in every request.
        return new BasicNameValuePair(name, value == null ? "" : value);
    }
}

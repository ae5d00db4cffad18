package com.dortefen.crm.qudao.api.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 启动时读取一次设备标识，供请求头（imei、phoneModel）与登录参数（deviceId）使用。
 * 由 MisApplication.onCreate 调用 init。
 */
public class AppToolsBootstrap {

    /** "" until init() has run, so request headers never get null. */
    private static String imei = "";
    private static String deviceKey = "";

    public static void init(Context context) {
        imei = readImei(context.getApplicationContext());
        deviceKey = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /**
     * The phone's IMEI; where it may not be read (no READ_PHONE_STATE, or Android 10 and later)
     * the ANDROID_ID, or "" when neither is available.
     */
    public static String getImei() {
        return imei;
    }

    /** The device maker as reported by the system (Build.MANUFACTURER), e.g. "Xiaomi". */
    public static String getDeviceKey() {
        return deviceKey;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (SecurityException e) {
            // not allowed to read the IMEI
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}

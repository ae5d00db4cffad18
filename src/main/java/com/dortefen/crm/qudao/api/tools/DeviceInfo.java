package com.dortefen.crm.qudao.api.tools;

import android.content.Context;

/**
 * 设备名称，用于请求头 phoneModel（设备名称 + " " + Build.MODEL）。
 */
public class DeviceInfo {

    /**
     * The maker name for the device key from AppToolsBootstrap.getDeviceKey(), capitalised, e.g.
     * "samsung" gives "Samsung"; "unknown" when the key is empty. The context is not needed for this.
     */
    public static String getDeviceName(Context context, String deviceKey) {
        if (deviceKey == null || deviceKey.length() == 0) {
            return "unknown";
        }
        return Character.toUpperCase(deviceKey.charAt(0)) + deviceKey.substring(1);
    }
}

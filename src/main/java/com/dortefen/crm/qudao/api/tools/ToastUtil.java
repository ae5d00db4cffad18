package com.dortefen.crm.qudao.api.tools;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;

/**
 * 提示与设备状态工具
 */
public class ToastUtil {

    /**
     * @param isLong true shows Toast.LENGTH_LONG, false Toast.LENGTH_SHORT
     */
    public static void show(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Same as show. */
    public static void showToast(Context context, String msg, boolean isLong) {
        show(context, msg, isLong);
    }

    /** Device id sent at login: the IMEI read by AppToolsBootstrap. */
    public static String getDeviceId() {
        return AppToolsBootstrap.getImei();
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppDialogs.isNetworkAvailable(context);
    }

    /** True when the SIM card is present and unlocked, so a call can be placed. */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Same as isSimReady. */
    public static boolean isSimAvailable(Context context) {
        return isSimReady(context);
    }

    /** Same as isSimReady. */
    public static boolean isSimCardAvailable(Context context) {
        return isSimReady(context);
    }
}

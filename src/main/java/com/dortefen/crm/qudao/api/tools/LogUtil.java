package com.dortefen.crm.qudao.api.tools;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.MisApplication;

/**
 * 日志工具：调试包输出日志，正式包（不可调试）不输出。
 */
public class LogUtil {

    /** On until init() has read the debuggable flag, so start-up messages are not lost. */
    private static boolean enabled = true;

    /**
     * Reads android:debuggable of the running application; MisApplication must be created first.
     */
    public static void init() {
        ApplicationInfo info = MisApplication.getInstance().getApplicationInfo();
        enabled = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** Verbose output, used for request URLs. */
    public static void print(String tag, String msg) {
        if (enabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    /** Logs JSON text indented; text that is not JSON is logged as it is. */
    public static void logJson(String tag, String json) {
        if (!enabled) {
            return;
        }
        String text = json;
        try {
            text = JSON.toJSONString(JSON.parse(json), true);
        } catch (Exception e) {
            // not JSON
        }
        Log.d(tag, String.valueOf(text));
    }
}

// Stand-in for the Baidu Navigation SDK (not served): its logging helper, written to android.util.Log.
package com.baidu.navisdk.util.common;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

// Stand-in for the Baidu Navigation SDK (not served): its usage statistics. Nothing is sent.
package com.baidu.navisdk.util.common;

import android.content.Context;

public class BNStatisticsManager {
    public static void onEvent(Context context, String eventId, String label) {
    }
}

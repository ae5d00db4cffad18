// Stand-in for the Baidu Map SDK (not served): SDK start-up. There is no native engine or API key
// check behind these stand-ins, so there is nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}

// Stand-in for Apache Cordova's Android host (served only as an androidx AAR that can't be built against here):
// Cordova's log helper, of which the kit uses only LOG.i. It hands on to android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    public static void i(String tag, String s) {
        Log.i(tag, s);
    }
}

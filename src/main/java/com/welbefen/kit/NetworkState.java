package com.welbefen.kit;

import android.content.Context;

/**
 * Whether the device has a connected network right now.
 */
public final class NetworkState {

    private NetworkState() {
    }

    public static boolean isAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}

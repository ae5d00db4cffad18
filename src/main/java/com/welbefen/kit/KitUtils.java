package com.welbefen.kit;

import android.content.Context;

/**
 * Small steps UserService takes after login / sync.
 */
public class KitUtils {

    /**
     * The user's identities are known again (login or USER_IDENTIFY): requests may carry the
     * identity's NETWORK-ID, so the network is marked ready (MXUIEngine.switchNetwork clears it).
     */
    public static void onUserIdentityLoaded(Context context) {
        AppUtils.setNetworkReady(context, true);
    }

    /**
     * The object LocalCache holds under key, or null.
     */
    public static Object readCachedObject(String key) {
        return LocalCache.read(key);
    }

    /**
     * Drops the image at url from the image caches so its new version is loaded.
     */
    public static void refreshImageCache(String url) {
        AppUtils.evictImageCache(url);
    }

    /**
     * Recounts the unread conversations and broadcasts the total (see
     * AppUtils.refreshTotalUnreadCount).
     */
    public static void refreshConversationBadge(Context context, boolean allNetworks) {
        AppUtils.refreshTotalUnreadCount(context, allNetworks);
    }
}

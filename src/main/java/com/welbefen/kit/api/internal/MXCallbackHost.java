package com.welbefen.kit.api.internal;

import com.welbefen.kit.api.callback.MXApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the callbacks of MXAPI calls that go through another screen: the screen gets only the key,
 * and hands it back with its result to take the callback out again.
 */
public class MXCallbackHost {

    private static MXCallbackHost instance;

    private final Map<String, MXApiCallback> callbacks = new HashMap<String, MXApiCallback>();
    private int nextKey = 0;

    private MXCallbackHost() {
    }

    public static synchronized MXCallbackHost getInstance() {
        if (instance == null) {
            instance = new MXCallbackHost();
        }
        return instance;
    }

    /**
     * Returns the key the callback is kept under, or null for a null callback.
     */
    public synchronized String putCallback(MXApiCallback callback) {
        if (callback == null) {
            return null;
        }
        String key = "mxcallback_" + (nextKey++);
        callbacks.put(key, callback);
        return key;
    }

    /**
     * Removes and returns the callback kept under key, or null.
     */
    public synchronized MXApiCallback popCallback(String key) {
        if (key == null) {
            return null;
        }
        return callbacks.remove(key);
    }
}

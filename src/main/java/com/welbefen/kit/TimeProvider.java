/*
 * Returns wall-clock milliseconds through an overridable instance, INSTANCE by default.
 */
package com.welbefen.kit;

public class TimeProvider {

    public static final TimeProvider INSTANCE = new TimeProvider();

    protected TimeProvider() {
    }

    public long getTime() {
        return System.currentTimeMillis();
    }

}

/*
 * Lazily creates one shared instance on the first getInstance call; it holds no state.
 */
package com.welbefen.kit;

public class SharedInstance {

    private static SharedInstance instance;

    public static SharedInstance getInstance() {
        if (instance == null) {
            instance = new SharedInstance();
        }
        return instance;
    }
}

/*
 * Loads the native Patcher library, applies a binary patch to an old APK into the new APK path,
 * and returns that path.
 */
package com.special.AndroidSmartUpdates.helper;

import android.content.Context;

public class PatchHelper {

    private final Context context;

    public PatchHelper(Context context) {
        this.context = context;
    }

    public String runPatch(String patch, String new_apk, String old_apk) {
        System.loadLibrary("Patcher");
        applyPatch(old_apk, new_apk, patch);
        return new_apk;
    }


    public native void applyPatch(String old_apk, String new_apk, String patch);

}

package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.internal.qr.CaptureActivity;

/**
 * Runs the "native://" operations the kit offers itself. Known: native://showScan opens the QR
 * scanner. Anything else is left to the caller (which then falls back to the web URL).
 */
public class NativeOperationInvoker {
    private static final String NATIVE_SHOW_SCAN = "native://showScan";

    private static NativeOperationInvoker instance;

    private NativeOperationInvoker() {
    }

    public static synchronized NativeOperationInvoker getInstance() {
        if (instance == null) {
            instance = new NativeOperationInvoker();
        }
        return instance;
    }

    /**
     * Returns whether the operation was handled; the listener (may be null) hears that it was.
     */
    public boolean handleNativeInvoke(Activity activity, NativeOperation operation,
                                      NativeOperationAppLauncher.NativeOperationInvokerListener listener) {
        if (activity == null || operation == null || operation.getOperation() == null) {
            return false;
        }
        if (NATIVE_SHOW_SCAN.equals(operation.getOperation())) {
            CaptureActivity.setLaunchActivity(activity);
            activity.startActivity(new Intent(activity, CaptureActivity.class));
            if (listener != null) {
                listener.onNativeOperationInvoked();
            }
            return true;
        }
        return false;
    }
}

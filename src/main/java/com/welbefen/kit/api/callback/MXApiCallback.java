package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

/**
 * Outcome of an MXAPI call: onLoading when it starts, then onSuccess or onFail.
 */
public interface MXApiCallback {
    void onLoading();

    void onSuccess();

    void onFail(MXError error);
}

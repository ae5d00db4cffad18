package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXUser;

import java.util.List;

/**
 * Receives the user (single choice or lookup) or users (multiple choice) an MXAPI call yields.
 */
public interface UserCallback extends MXApiCallback {
    void onResult(MXUser user);

    void onResult(List<MXUser> users);
}

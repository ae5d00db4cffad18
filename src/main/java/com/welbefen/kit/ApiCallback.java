package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;

/**
 * Caller-side callback of a kit request. Both outcomes do nothing unless overridden, so a bare
 * instance can serve only to carry the context (and optionally a progress dialog) to a presenter.
 */
public class ApiCallback extends BaseView {
    protected Context context;

    public ApiCallback(Context context) {
        this(context, false, null, null);
    }

    /**
     * With showDialog true, MXAsyncRequestTask shows a progress dialog with this title and message
     * while the request runs.
     */
    public ApiCallback(Context context, boolean showDialog, String title, String message) {
        this.mContext = context;
        this.context = context;
        this.isShowProgressDialog = showDialog;
        this.dialogTitle = title;
        this.dialogContent = message;
    }

    @Override
    public void success(Object result) {
    }

    @Override
    public void failure(MXError error) {
    }
}

package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;

/**
 * Receiver of one request's outcome. MXAsyncRequestTask reads the context and the progress dialog
 * settings from it and calls success or failure on the main thread.
 */
public abstract class BaseView {
    protected Context mContext;
    protected boolean isShowProgressDialog;
    protected String dialogTitle;
    protected String dialogContent;

    public Context getContext() {
        return mContext;
    }

    public boolean isShowProgressDialog() {
        return isShowProgressDialog;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public abstract void success(Object result);

    public abstract void failure(MXError error);
}

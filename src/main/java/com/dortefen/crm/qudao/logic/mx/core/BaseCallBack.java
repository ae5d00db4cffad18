package com.dortefen.crm.qudao.logic.mx.core;

import android.content.Context;

/**
 * Result of a service call (e.g. UpgradeService.checkUpgrade), delivered on the main thread.
 */
public abstract class BaseCallBack {

    protected Context mContext;

    public BaseCallBack(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void onSuccess(Object result);

    public abstract void onError(ServiceError error);
}

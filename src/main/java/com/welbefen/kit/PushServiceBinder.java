package com.welbefen.kit;

import android.os.Binder;

import com.welbefen.kit.internal.core.PushConnectService;

/**
 * Local binder of PushConnectService: gives the bound caller the service.
 */
public class PushServiceBinder extends Binder {

    private final PushConnectService service;

    public PushServiceBinder(PushConnectService service) {
        this.service = service;
    }

    public PushConnectService getService() {
        return service;
    }
}

package com.dortefen.crm.qudao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric records startService calls but runs no service: run() does what the system does,
 * creating each asked-for service once (per test application) and delivering every start to it,
 * e.g. the kit's push connection and the handler of what it receives.
 */
public final class StartedServices {

    private static Application app;
    private static final Map<String, ServiceController<? extends Service>> RUNNING =
            new HashMap<String, ServiceController<? extends Service>>();
    private static int startId;

    private StartedServices() {
    }

    /** Delivers the starts asked for since the last call; returns whether there were any. */
    public static synchronized boolean run() throws Exception {
        Application current = RuntimeEnvironment.getApplication();
        if (current != app) {
            app = current;
            RUNNING.clear();
        }
        boolean any = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; any = true) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = RUNNING.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                RUNNING.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return any;
    }
}

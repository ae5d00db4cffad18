package com.dortefen.crm.qudao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stubs.crm.CrmServer;
import stubs.kit.KitServer;

import java.util.concurrent.Callable;

/**
 * Starts, once per test JVM, the stand-ins the app talks to: the CRM server (reached through the
 * JVM proxy settings, as the app's fixed hosts are) and the kit's server and push broker on the
 * ports the settings in res/values/settings.xml name.
 */
public final class StandIns {

    private static CrmServer crm;
    private static KitServer kit;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (crm == null) {
            crm = new CrmServer().start();
            CrmServer.useAsProxy(crm);
        }
        if (kit == null) {
            kit = new KitServer(18080, 18883).start();
        }
    }

    public static CrmServer crm() {
        return crm;
    }

    public static KitServer kit() {
        return kit;
    }

    /**
     * Runs the main looper until the condition holds: answers from the servers arrive on other
     * threads and are posted to it.
     */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }
}

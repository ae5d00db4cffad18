package com.dortefen.crm.qudao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.welbefen.kit.MXKit;

import org.robolectric.RuntimeEnvironment;

import stubs.crm.CrmServer;
import stubs.kit.KitServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts, once per test JVM, the stand-ins the app talks to: the CRM server (reached through the
 * JVM proxy settings, as the app's fixed hosts are) and the kit's server and push broker on free
 * ports, to which the kit's configuration (built by MisApplication for each test) is then switched
 * through its own switchHttpServerConfig / switchPushServerConfig.
 */
public final class StandIns {

    private static CrmServer crm;
    private static KitServer kit;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        finishPreviousTest();
        forgetPreviousTest();
        if (crm == null) {
            crm = new CrmServer().start();
            CrmServer.useAsProxy(crm);
        }
        if (kit == null) {
            kit = new KitServer().start();
        }
        Context context = RuntimeEnvironment.getApplication();
        MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(context, kit.baseUrl());
        MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, kit.pushUrl());
    }

    /**
     * Server requests a previous test left running (e.g. the sync after a login) answer into this
     * test's main looper, with that test's context: they are let finish and their answers run
     * (and their errors dropped) before this test's state is set up.
     */
    private static void finishPreviousTest() throws Exception {
        drain(true);
    }

    /**
     * Runs the main looper until no server request of the app (its AsyncTasks) runs or waits and
     * no answer is left to handle, e.g. the syncs a login starts.
     */
    public static void settle() throws Exception {
        drain(false);
    }

    private static void drain(boolean dropErrors) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("server requests still running after 20000 ms");
            }
            boolean failed = false;
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException | Error e) {
                if (!dropErrors) {
                    throw e;
                }
                failed = true;
            }
            quiet = !failed && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric gives each test a new application with empty storage but keeps static fields:
     * the app's singletons that hold databases, preferences or the signed-in user's caches would
     * still point at the previous test's. They are dropped here so they open afresh.
     */
    private static void forgetPreviousTest() throws Exception {
        String[] holders = {"com.welbefen.kit.DBStoreHelper", "com.welbefen.kit.PreferenceDatabase",
                "com.welbefen.kit.LocalCache", "com.welbefen.kit.DataCache", "com.welbefen.kit.FileDao",
                "com.welbefen.kit.CachePersonManager", "com.welbefen.kit.PersonCache",
                "com.welbefen.kit.ConversationMessageCache", "com.welbefen.kit.CacheCleaner",
                "com.welbefen.kit.PushServiceConnection", "com.welbefen.kit.PreferenceHelper",
                "com.welbefen.kit.MessageSendManager", "com.welbefen.kit.DownloadManager",
                "com.welbefen.kit.AccountStore", "com.welbefen.kit.mail.k9.mailstore.LocalStore",
                "com.welbefen.kit.AppUtils",
                "com.dortefen.crm.qudao.api.prefs.PrefsUtil", "com.dortefen.crm.qudao.logic.crm.addopp.db.DbHelper",
                "com.dortefen.crm.qudao.logic.mx.AppCenterHelper",
                "com.dortefen.crm.qudao.logic.mx.notification.NotificationFilter"};
        for (String name : holders) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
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

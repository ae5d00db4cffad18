/*
 * Checks the push side of the kit after sign-in. Services the app starts are run by the test
 * inside each poll, until the server reports a new push subscription for the login. After that,
 * server events are expected to reach the device. The tests cover a chat message that becomes a
 * notification, the service stopping itself when no user is signed in, and a remote wipe that
 * signs the user out and restarts the tab screen with the master_clear action.
 */
package com.welbefen.kit.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.testing.StartedServices;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The push connection the kit starts after signing in (PushConnectService, MQTT over TLS to
 * the kit's broker) and what it hands on (PushDataHandleService) to the app's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs in and runs the services the kit starts until the push connection they open has
     * subscribed (a connection an earlier test left with the same client id is replaced by it).
     */
    private static void signInListening(final String login, String password) throws Exception {
        StandIns.start();
        // The subscription count is read before signing in. Only a new subscription makes the
        // count grow, so one left by an earlier test cannot satisfy the wait.
        final int before = StandIns.kit().pushSubscriptions(login);
        SignIn.kit(login, password);
        runServicesUntil(() -> StandIns.kit().pushSubscriptions(login) > before);
    }

    /** Runs the main looper and the services the app starts until the condition holds. */
    private static void runServicesUntil(final Callable<Boolean> condition) throws Exception {
        StandIns.waitFor(() -> {
            // Started services are run inside every check, so the pending work they do can happen
            // while the test waits.
            StartedServices.run();
            return condition.call();
        }, 20000);
    }

    @Test
    public void aMessageFromAnotherUserIsNotified() throws Exception {
        signInListening("zhangsan", "123456");
        String conversation = StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations", "user_ids", "1001");
        int id = JSON.parseObject(conversation).getIntValue("conversation_id");
        StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations/" + id + "/messages", "body", "明天拜访客户");

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's title must be the sender's display name. Its content intent must
        // carry the conversation id as auto_chat_id.
        runServicesUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("李四", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(id, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("auto_chat_id", 0));

        // After logout, the server is polled until it no longer reports this login as listening.
        MXKit.getInstance().logout(app, null);
        StandIns.waitFor(() -> !StandIns.kit().pushListening("zhangsan"), 20000);
    }

    @Test
    public void withoutASignedInUserThePushServiceStops() throws Exception {
        StandIns.start();
        PushConnectService service = Robolectric.buildService(PushConnectService.class).create().get();
        // With no user signed in, create alone is enough for the service to stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aRemoteWipeCallsTheMasterClearListener() throws Exception {
        signInListening("lisi", "123456");
        StandIns.kit().masterClear("lisi");
        // The wipe shows up as a start of ClientTabActivity with the master_clear action. By then
        // the login state and the cached user must both be cleared.
        runServicesUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("master_clear", next.getAction());
        assertFalse(AppUtils.isLoggedIn(app));
        assertNull(DataCache.getInstance().getCurrentUser());
        StandIns.waitFor(() -> !StandIns.kit().pushListening("lisi"), 20000);
    }
}

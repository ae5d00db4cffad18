/*
 * Drives the app's push receiver the way the kit's push service would, by broadcasting a JSON
 * payload under the kit's signature permission, then reads what the shadow notification manager
 * recorded. Each test signs in first. Whether a fake task with the main tabs on top is set up
 * decides where a notification's tap leads: the message center when the app is running, or the
 * splash screen with the raw push attached when it is not. The message center is then built from
 * the tapped intent to check that it forwards to the reminders.
 */
package com.dortefen.crm.qudao.logic.mx.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.remind.activity.Remind4ClientActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.loading.activity.SplashActivity;
import com.dortefen.crm.qudao.logic.mx.receiver.activity.MessageCenterActivity;
import com.dortefen.crm.qudao.logic.mx.receiver.activity.PushMessageActivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.welbefen.kit.MXKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** A CRM push to a reminder notification, and the push test screen. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        SignIn.as("zhangsan", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's main screen is the top of a running task. */
    private void appRunning() {
        // Only tests that call this get a task with the main tabs on top; the not-running test
        // leaves it out on purpose.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ClientTabActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Sends the push as the kit's push service does. */
    private void push(String toOaName, String type) {
        JSONObject data = new JSONObject();
        data.put("toOaName", toOaName);
        data.put("content", "您有2个商机即将掉库");
        data.put("type", type);
        data.put("lineType", "b");
        Intent intent = new Intent("com.welbefen.kit.outside.push.message");
        // The JSON string under this key is the whole payload: toOaName selects the user it is
        // meant for, and type is carried through to the opened screen, as the tests below check.
        intent.putExtra("outside_push_message_key", data.toJSONString());
        app.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    private List<Notification> notifications() {
        // Broadcasts are delivered on the main looper, so it is idled first; otherwise the
        // receiver may not have run yet and the list would come back empty.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapped(Notification n) {
        // The shadow keeps the intent the PendingIntent was made from, so a tap can be checked
        // without firing it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** A reminder push for the signed-in user leads from its notification to the reminders. */
    @Test
    public void crmPushOpensTheReminders() throws Exception {
        appRunning();
        push("lisi", "2");
        // lisi is not the signed-in user, so no notification is expected; this also means the
        // later size of 1 counts only the second push.
        assertTrue("a push for another user is ignored", notifications().isEmpty());

        push("zhangsan", "2");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Intent open = tapped(shown.get(0));
        assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, open).setup().get();
        Intent remind = shadowOf(center).getNextStartedActivity();
        assertEquals(Remind4ClientActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("push", remind.getStringExtra("from"));
        assertEquals("2", remind.getStringExtra("type"));
        // The message center only passes through: it starts the reminders with from set to push
        // and the push's type, then finishes.
        assertTrue(center.isFinishing());
    }

    /** When the app is not running, the notification starts the app with the push. */
    @Test
    public void pushWhileNotRunningStartsTheApp() throws Exception {
        push("zhangsan", "1");
        Intent open = tapped(notifications().get(0));
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("zhangsan", JSONObject.parseObject(open.getStringExtra("push.data")).getString("toOaName"));
    }

    /** The test screen's button sends its sample push for demo_user through the receiver. */
    @Test
    public void pushTestScreenSendsItsSample() throws Exception {
        // Overwrites the stored username so the sample push, addressed to demo_user, matches the
        // signed-in user.
        PrefsUtil.putString("com.dortefen.crm.username", "demo_user");
        appRunning();
        PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
        screen.findViewById(R.id.push_crm_btn).performClick();
        // One second of main-looper time lets the click's broadcast and the receiver's handling
        // run before the notifications are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = tapped(notifications().get(0));
        assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("demo_user", open.getStringExtra("userName"));
        assertEquals("1", open.getStringExtra("type"));
    }
}

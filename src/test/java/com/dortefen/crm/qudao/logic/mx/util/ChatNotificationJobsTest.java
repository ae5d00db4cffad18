/*
 * Feeds chat messages straight into the kit's chat notification listener and reads back the shadow
 * notification manager and the vibrator's state. Messages arriving close together are merged into
 * one notification under the latest chat ID. The per-user settings stored through
 * GestureLockChecker decide whether a notification is shown and whether it sounds and vibrates.
 * Each test signs in as the same user those settings are keyed by.
 */
package com.dortefen.crm.qudao.logic.mx.util;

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
import android.os.Vibrator;

import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The kit's new chat messages become notifications as the user's settings allow. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationJobsTest {

    private Application app;
    private MXKit.MXChatNotificationListener kit;
    private ShadowNotificationManager shown;

    @Before
    public void signIn() throws Exception {
        SignIn.as("zhangsan", "123456");
        app = RuntimeEnvironment.getApplication();
        kit = MXKit.getInstance().getChatNotifyListener();
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Only the chat ID and sender name differ; both messages take the current time, so
     * back-to-back calls fall close together.
     */
    private static ChatMessage message(int chatId, String name) {
        ChatMessage m = new ChatMessage();
        m.setChatID(chatId);
        m.setName(name);
        m.setCreatedTime(System.currentTimeMillis());
        return m;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Messages close together make one alert naming both chats; it opens that chat; reading clears it. */
    @Test
    public void newMessagesAlertAndOpenTheChat() throws Exception {
        kit.onChatNotify(app, message(5, "李四"));
        kit.onChatNotify(app, message(7, "王五"));
        // The wait is for chat 7's ID; chat 5 then has no notification of its own, since both
        // messages share one alert.
        StandIns.waitFor(() -> shown.getNotification(7) != null, 5000);
        assertNull(shown.getNotification(5));

        Notification n = shown.getNotification(7);
        assertEquals("2个会话发来2条新消息", n.tickerText.toString());
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        // Vibration is polled for up to two seconds rather than checked at once.
        StandIns.waitFor(this::vibrating, 2000);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClientTabActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("show_chat_list", false));
        // A default of -1 makes a missing extra fail this check rather than match by chance.
        assertEquals(7, open.getIntExtra("auto_chat_id", -1));

        kit.dismissNotification(app, 7);
        // Dismissing by the latest chat ID removes the merged notification, leaving none.
        assertEquals(0, shown.size());
    }

    /** Switched off: nothing shown. Do-not-disturb all day: shown without sound or vibration. */
    @Test
    public void settingsSilenceOrSuppressAlerts() throws Exception {
        GestureLockChecker.disableMessageNotification(app, "zhangsan");
        kit.onChatNotify(app, message(8, "李四"));
        // Notifications are switched back on before the second message, so only chat 8 falls in
        // the switched-off window; mode 2 then applies to chat 9.
        GestureLockChecker.enableMessageNotification(app, "zhangsan");
        GestureLockChecker.setDisturbMode(app, "zhangsan", 2);
        kit.onChatNotify(app, message(9, "李四"));
        StandIns.waitFor(() -> shown.getNotification(9) != null, 5000);

        assertNull(shown.getNotification(8));
        assertEquals("李四发来一条新消息", shown.getNotification(9).tickerText.toString());
        assertEquals(0, shown.getNotification(9).defaults & Notification.DEFAULT_SOUND);
        // Chat 9 is still posted under mode 2, but with no sound flag and no vibration.
        assertFalse(vibrating());
    }
}

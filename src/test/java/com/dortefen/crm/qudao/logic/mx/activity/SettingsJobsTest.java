/*
 * Checks the me page, the system settings page and its notification and do-not-disturb screens
 * with Robolectric, each test starting from the session set up in signIn. Screens are built
 * directly or from the intent their opener started, and clicks use performClick. Outcomes are read
 * from the next started intent, the per-user settings in GestureLockChecker, the stored token and
 * the kit's current user.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.main.activity.AdviseFeedbackActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.contact.WorkCircleMyFavActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "me" page, system settings and logout, notification and do-not-disturb settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs before every test, so each starts signed in as the user that the settings assertions
     * below are keyed to.
     */
    @Before
    public void signIn() throws Exception {
        SignIn.as("zhangsan", "123456");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue and returns its class name, or null if nothing
     * was started; each call removes one entry.
     */
    private static String nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The "me" page shows the signed-in user and its department, and opens what its rows name. */
    @Test
    public void mePageShowsTheUserAndOpensItsRows() throws Exception {
        final MySettingActivity me = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        assertEquals("张三", text(me, R.id.my_setting_name_txt));
        // The department arrives later than the name, so it is waited for while the name is
        // checked at once.
        StandIns.waitFor(() -> "北京朝阳渠道一部".equals(text(me, R.id.my_setting_dept_txt)), 10000);

        // Drops whatever the page started during setup, so each nextStarted below sees only the
        // start caused by the click just before it.
        shadowOf(me).clearNextStartedActivities();
        me.findViewById(R.id.my_setting_collect_txt).performClick();
        assertEquals(WorkCircleMyFavActivity.class.getName(), nextStarted(me));
        me.findViewById(R.id.my_setting_setting_txt).performClick();
        assertEquals(SystemSettingActivity.class.getName(), nextStarted(me));
        me.findViewById(R.id.my_setting_advise_txt).performClick();
        assertEquals(AdviseFeedbackActivity.class.getName(), nextStarted(me));
    }

    /** Logging out after confirming ends the kit and CRM sessions and returns to the login. */
    @Test
    public void logoutEndsTheSession() throws Exception {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.exit_btn_layout).performClick();
        // The exit row asks for confirmation first; only the dialog's positive button goes on to
        // the logout.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> settings.isFinishing(), 10000);

        Intent next = shadowOf(settings).getNextStartedActivity();
        // Logout hands over to ClientTabActivity with the action "finish"; at the same time the
        // stored token is emptied and the kit has no current user.
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("finish", next.getAction());
        assertEquals("", PrefsUtil.getString("com.dortefen.crm.token"));
        assertNull(MXAPI.getInstance(settings).currentUser());
    }

    /** The switches are kept per user; turning shake on previews the vibration; disturb modes. */
    @Test
    public void notificationAndDisturbSettingsAreKept() throws Exception {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The notification screen is opened through its row, so it is built from the settings
        // page's own intent.
        settings.findViewById(R.id.message_notification).performClick();
        Intent notifyIntent = shadowOf(settings).getNextStartedActivity();
        SystemSettingMessageNotificationActivity notify = Robolectric
                .buildActivity(SystemSettingMessageNotificationActivity.class, notifyIntent).setup().get();
        assertEquals(View.VISIBLE, notify.findViewById(R.id.new_message_notification_on).getVisibility());

        // Notification and sound are clicked once and shake twice, so shake goes through a change
        // and back to on; turning it on starts the vibration preview checked below.
        notify.findViewById(R.id.message_notification_on).performClick();
        notify.findViewById(R.id.notification_sound_check).performClick();
        notify.findViewById(R.id.notification_shake_check).performClick();
        notify.findViewById(R.id.notification_shake_check).performClick();
        assertFalse(GestureLockChecker.isMessageNotificationEnabled(notify, "zhangsan"));
        assertFalse(GestureLockChecker.isSoundEnabled(notify, "zhangsan"));
        assertTrue(GestureLockChecker.isShakeEnabled(notify, "zhangsan"));
        assertTrue(shadowOf((Vibrator) notify.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
        // Settings are kept per login, so a user who changed nothing still has sound on.
        assertTrue(GestureLockChecker.isSoundEnabled(notify, "lisi"));

        // A fresh screen built with no intent must show the stored off state: the off indicator
        // visible and the on indicator gone.
        SystemSettingMessageNotificationActivity again = Robolectric
                .buildActivity(SystemSettingMessageNotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.new_message_notification_off).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.new_message_notification_on).getVisibility());

        notify.findViewById(R.id.message_disturb).performClick();
        SystemSettingDisturbActivity disturb = Robolectric
                .buildActivity(SystemSettingDisturbActivity.class, shadowOf(notify).getNextStartedActivity()).setup().get();
        disturb.findViewById(R.id.disturb_night).performClick();
        // The disturb modes are stored as numbers: night gives 1 and all day gives 2.
        assertEquals(1, GestureLockChecker.getDisturbMode(disturb, "zhangsan"));
        disturb.findViewById(R.id.disturb_all_day).performClick();
        assertEquals(2, GestureLockChecker.getDisturbMode(disturb, "zhangsan"));
    }

    /** The mail switch shows the stored setting when the screen opens. */
    @Test
    public void mailSwitchShowsTheStoredSetting() throws Exception {
        SystemSettingMessageNotificationActivity notify = Robolectric
                .buildActivity(SystemSettingMessageNotificationActivity.class).setup().get();
        // Mail notification starts selected. After it is disabled in storage, a newly built screen
        // shows the normal checkbox, which proves the screen reads the setting when it is created.
        assertEquals(R.drawable.icon_checkbox_selected, mailCheckbox(notify));
        GestureLockChecker.disableMailNotification(notify, "zhangsan");
        SystemSettingMessageNotificationActivity again = Robolectric
                .buildActivity(SystemSettingMessageNotificationActivity.class).setup().get();
        assertEquals(R.drawable.icon_checkbox_normal, mailCheckbox(again));
    }

    private static int mailCheckbox(Activity a) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; its resource id is read
        // through the shadow, and 0 stands for no drawable, which matches neither checkbox.
        android.graphics.drawable.Drawable right = ((TextView) a.findViewById(R.id.mail_notification)).getCompoundDrawables()[2];
        return right == null ? 0 : shadowOf(right).getCreatedFromResId();
    }
}

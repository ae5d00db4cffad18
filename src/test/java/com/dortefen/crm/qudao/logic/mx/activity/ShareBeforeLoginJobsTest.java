/*
 * Checks what happens to a share from another app when the app cannot take it yet. Signed out, the
 * share screen finishes and hands off to the login, and after login the circle composer opens with
 * the shared text. Signed in but locked with a gesture, it hands off to the gesture screen, with
 * the share carried in extras. shareFrom builds the share screen, requires it to finish during
 * setup and returns the intent it started.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.CaptchaHelper;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Shares from other apps made before signing in, or while the app is locked. */
@RunWith(RobolectricTestRunner.class)
public class ShareBeforeLoginJobsTest {

    /**
     * Builds a bare ACTION_SEND intent of the given type; callers add the text or stream extra.
     */
    private static Intent send(String type) {
        return new Intent(Intent.ACTION_SEND).setType(type);
    }

    private static Intent shareFrom(Class<? extends Activity> screen, Intent intent) {
        Activity share = Robolectric.buildActivity(screen, intent).setup().get();
        // A share screen only passes the share on, so it must finish within its own setup; one
        // still open would mean nothing was handed on.
        assertTrue(share.isFinishing());
        return shadowOf(share).getNextStartedActivity();
    }

    /** Not signed in: the circle share waits for the login, then opens the circle composer with the text. */
    @Test
    public void circleShareBeforeSigningInIsPostedAfterIt() throws Exception {
        // No sign-in is done before the share here, unlike the locked case, so the share meets a
        // signed-out app.
        StandIns.start();
        Intent login = shareFrom(LaunchShareCircleActivity.class, send("text/plain").putExtra(Intent.EXTRA_TEXT, "新门店开业"));
        assertEquals(CRMLoginActivity.class.getName(), login.getComponent().getClassName());

        final CRMLoginActivity screen = Robolectric.buildActivity(CRMLoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.username_edit)).setText("zhangsan");
        ((EditText) screen.findViewById(R.id.password_edit)).setText("123456");
        ((EditText) screen.findViewById(R.id.verify_code_edit)).setText(CaptchaHelper.getInstance().getCode());
        // The captcha field gets the code CaptchaHelper holds. The first start after the click
        // must be the composer, so the pending share resumes without being shared again.
        screen.findViewById(R.id.login_btn).performClick();
        StandIns.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000);
        Intent composer = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewMessageTextActivity.class.getName(), composer.getComponent().getClassName());

        final NewMessageTextActivity post = Robolectric.buildActivity(NewMessageTextActivity.class, composer).setup().get();
        assertEquals("新门店开业", ((EditText) post.findViewById(com.welbefen.kit.R.id.mx_circle_body)).getText().toString());
        post.findViewById(com.welbefen.kit.R.id.mx_circle_send).performClick();
        // The composer finishing marks the post as sent.
        StandIns.waitFor(() -> post.isFinishing(), 10000);
    }

    /** A user with a gesture must draw it first; the share waits on the gesture screen. */
    @Test
    public void lockedAppAsksForTheGestureFirst() throws Exception {
        SignIn.as("zhangsan", "123456");
        Context context = RuntimeEnvironment.getApplication();
        GestureLockChecker.setGesture(context, "zhangsan", "0147");
        // The app is marked locked as well as given a gesture, so the share meets the lock.
        GestureLockChecker.setLocked(context, true);
        Intent gesture = shareFrom(LaunchShareCircleActivity.class, send("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/c.png")));
        assertEquals(GesturePasswordActivity.class.getName(), gesture.getComponent().getClassName());
        // The share travels as extras on the gesture intent: an app-to-app start flag and a data
        // type the test expects to be 5 for this image share.
        assertTrue(gesture.getBooleanExtra("start_type_app2app", false));
        assertEquals(5, gesture.getIntExtra("app2app_data_type", -1));
    }
}

package com.dortefen.crm.qudao.logic.mx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.loading.activity.SplashActivity;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.widget.NinePointLineView;
import com.dortefen.crm.qudao.testing.RealTabs;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The gesture lock, offered after a password login and asked for after the app was in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.SandboxCheck.class})
public class GestureJobsTest {

    @Test
    public void gestureSetAfterLoginIsAskedForAfterTheBackground() throws Exception {
        ActivityController<ClientTabActivity> tabs =
                Robolectric.buildActivity(ClientTabActivity.class, SignIn.as("lisi", "123456")).setup();
        GesturePasswordActivity set = gestureScreen(GesturePasswordActivity.MODE_SET);
        draw(set, "012", false);
        assertEquals("至少连接4个点，请重新绘制", ((TextView) set.findViewById(R.id.gesture_hint)).getText().toString());
        draw(set, "0124", true);
        draw(set, "0124", true);
        assertTrue(set.isFinishing());

        // The app goes to the background (home key) and stays there: the kit's pages report the
        // stop, the monitor checks after 10 s and locks 20 s later.
        tabs.pause().stop();
        StandIns.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return GestureLockChecker.shouldLock(RuntimeEnvironment.getApplication());
        }, 40000);
        tabs.restart().resume();

        GesturePasswordActivity verify = gestureScreen(GesturePasswordActivity.MODE_VERIFY);
        draw(verify, "0125", false);
        assertEquals("手势密码错误，还可以再输入4次", ((TextView) verify.findViewById(R.id.gesture_hint)).getText().toString());
        assertFalse(verify.isFinishing());
        draw(verify, "0124", true);
        assertTrue(verify.isFinishing());
    }

    /**
     * A returning user who set a gesture must draw it when the app starts again; five wrong
     * drawings end the session and forget the gesture.
     */
    @Test
    public void fiveWrongGesturesAtTheStartEndTheSession() throws Exception {
        SignIn.as("lisi", "123456");
        GestureLockChecker.setGesture(RuntimeEnvironment.getApplication(), "lisi", "0124");
        PrefsUtil.putInt("com.dortefen.crm.old.version.code", AppDialogs.getVersionCode(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIns.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && ClientTabActivity.class.getName().equals(next.getComponent().getClassName());
        }, 20000);
        Robolectric.buildActivity(ClientTabActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();

        GesturePasswordActivity verify = gestureScreen(GesturePasswordActivity.MODE_VERIFY);
        for (int i = 0; i < 5; i++) {
            draw(verify, "3456", i > 0);
        }
        StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CRMLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("手势密码错误次数过多，请重新登录", login.getStringExtra("error_message"));
        assertFalse(GestureLockChecker.isGestureEnabled(RuntimeEnvironment.getApplication(), "lisi"));
        assertEquals("", PrefsUtil.getString("com.dortefen.crm.token"));
    }

    /** The pad laid out again while a finger rests on a dot keeps the dots drawn so far. */
    @Test
    public void aLayoutPassInTheMiddleOfADrawingKeepsItsDots() throws Exception {
        GesturePasswordActivity verify = verifyScreen("0124");
        View pad = verify.findViewById(R.id.gesture_pattern);
        long down = SystemClock.uptimeMillis();
        touch(verify, down, MotionEvent.ACTION_DOWN, at(pad, 0));
        touch(verify, down, MotionEvent.ACTION_MOVE, at(pad, 1));
        pad.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(verify, down, MotionEvent.ACTION_MOVE, at(pad, 1));
        touch(verify, down, MotionEvent.ACTION_MOVE, at(pad, 2));
        touch(verify, down, MotionEvent.ACTION_MOVE, at(pad, 4));
        touch(verify, down, MotionEvent.ACTION_UP, at(pad, 4));
        assertTrue(verify.isFinishing());
    }

    /** A pad measured and laid out once takes a drawing. */
    @Test
    public void aPadMeasuredOnceTakesADrawing() throws Exception {
        GesturePasswordActivity verify = verifyScreen("0124");
        NinePointLineView pad = new NinePointLineView(verify);
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 600);
        int margin = (600 - 3 * 64) / 4;
        for (int i : new int[] {0, 1, 2, 4}) {
            pad.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    margin + 32 + (i % 3) * (64 + margin), margin + 32 + (i / 3) * (64 + margin), 0));
        }
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(verify.isFinishing());
    }

    /** NinePointLineView loads its dots as drawable://2130837547 and drawable://2130837548. */
    @Test
    public void padDotsKeepTheNumbersThePadLoadsThemBy() {
        assertEquals(2130837547, R.drawable.gesture_dot_normal);
        assertEquals(2130837548, R.drawable.gesture_dot_selected);
    }

    /** lisi signed in with this gesture, and the screen that asks for it. */
    private static GesturePasswordActivity verifyScreen(String gesture) throws Exception {
        SignIn.as("lisi", "123456");
        GestureLockChecker.setGesture(RuntimeEnvironment.getApplication(), "lisi", gesture);
        GesturePasswordActivity verify = Robolectric.buildActivity(GesturePasswordActivity.class,
                new Intent().putExtra(GesturePasswordActivity.EXTRA_MODE, GesturePasswordActivity.MODE_VERIFY)).setup().get();
        assertFalse(verify.isFinishing());
        return verify;
    }

    /** The gesture screen the app opened last, in that mode, created and shown. */
    private static GesturePasswordActivity gestureScreen(int mode) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !GesturePasswordActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(mode, next.getIntExtra(GesturePasswordActivity.EXTRA_MODE, -1));
        return Robolectric.buildActivity(GesturePasswordActivity.class, next).setup().get();
    }

    /**
     * Draws the pattern (dots 0-8, row by row) with one finger. A drawing still shown is first
     * cleared by a touch, as the pad asks.
     */
    private static void draw(Activity screen, String pattern, boolean clearFirst) {
        View pad = screen.findViewById(R.id.gesture_pattern);
        long down = SystemClock.uptimeMillis();
        if (clearFirst) {
            touch(screen, down, MotionEvent.ACTION_DOWN, at(pad, -1));
            touch(screen, down, MotionEvent.ACTION_UP, at(pad, -1));
        }
        for (int i = 0; i < pattern.length(); i++) {
            touch(screen, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at(pad, pattern.charAt(i) - '0'));
        }
        touch(screen, down, MotionEvent.ACTION_UP, at(pad, pattern.charAt(pattern.length() - 1) - '0'));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The window position of a dot's centre (-1: the pad's corner). The cells are as wide as the
     * selected dot (64 px), with equal margins, as the pad lays them out.
     */
    private static float[] at(View pad, int index) {
        int[] origin = new int[2];
        pad.getLocationInWindow(origin);
        if (index < 0) {
            return new float[] {origin[0] + 1, origin[1] + 1};
        }
        int dot = 64;
        int margin = (pad.getWidth() - 3 * dot) / 4;
        return new float[] {origin[0] + margin + dot / 2 + (index % 3) * (dot + margin),
                origin[1] + margin + dot / 2 + (index / 3) * (dot + margin)};
    }

    private static void touch(Activity screen, long down, int action, float[] xy) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }
}

package com.dortefen.crm.qudao.logic.mx.loading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.loading.fragment.AdFragment;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The splash screen routes a returning user, showing the splash ad on the way. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    /** A saved, valid token signs the user in again and opens the main tabs. */
    @Test
    public void savedTokenOpensTheMainTabs() throws Exception {
        SignIn.as("zhangsan", "123456");
        Intent next = startedFromSplash(ClientTabActivity.class);
        assertNull(next.getAction());
    }

    /** An expired token ends on the login screen, which says so. */
    @Test
    public void expiredTokenOpensTheLoginScreen() throws Exception {
        SignIn.as("zhangsan", "123456");
        PrefsUtil.putString("com.dortefen.crm.token", "t-expired");
        Intent next = startedFromSplash(ClientTabActivity.class);
        assertEquals("finish", next.getAction());
        Robolectric.buildActivity(ClientTabActivity.class, next).setup();
        Intent login = started(CRMLoginActivity.class);
        onTop(CRMLoginActivity.class);
        Robolectric.buildActivity(CRMLoginActivity.class, login).setup();
        assertEquals("您的登录信息已过期，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsUtil.getString("com.dortefen.crm.token"));
    }

    /** Without a session the splash ad is shown; skipping it opens the login screen, once. */
    @Test
    public void splashAdIsShownAndSkippingItOpensTheLogin() throws Exception {
        StandIns.start();
        returningUser();
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final AdFragment ad = adFragment(splash);
        StandIns.waitFor(() -> ad.adLoaded, 20000);
        StandIns.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !ad.isHidden();
        }, 20000);
        assertNotNull(ad.getView().findViewById(R.id.loading_ad_img).getBackground());
        ad.getView().findViewById(R.id.loading_ad_jump_btn).performClick();
        assertEquals(CRMLoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the ad's timer does not open the login a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The screen is the top of the app's running task (toasts show only then). */
    private static void onTop(Class<? extends Activity> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The guide was seen for this version. */
    private static void returningUser() {
        PrefsUtil.putInt("com.dortefen.crm.old.version.code", AppDialogs.getVersionCode(RuntimeEnvironment.getApplication()));
    }

    private static AdFragment adFragment(FragmentActivity splash) {
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdFragment) {
                return (AdFragment) f;
            }
        }
        throw new AssertionError("no ad fragment");
    }

    /** Starts the app from its splash screen and returns the screen of that class it opens. */
    private static Intent startedFromSplash(Class<? extends Activity> screen) throws Exception {
        returningUser();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return started(screen);
    }

    /** Waits (the splash and ad timers running) until a screen of that class was started. */
    private static Intent started(final Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        StandIns.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }
}

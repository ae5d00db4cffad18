/*
 * Checks the first run of a version. SplashActivity is launched, and the main looper is pushed
 * forward until it records a started activity, which must be GuideActivity. The guide is then
 * built from that intent. On its last page, the enter button opens CRMLoginActivity and finishes
 * the guide.
 */
package com.dortefen.crm.qudao.logic.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.loading.activity.SplashActivity;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The first run of a version shows the two-page guide, which ends on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    @Test
    public void firstRunShowsTheGuideThenTheLogin() throws Exception {
        StandIns.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIns.waitFor(() -> {
            // Robolectric's main looper runs only the tasks that are due when told, so each poll
            // moves it 100 ms ahead; a delayed start from the splash would otherwise never come
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }, 20000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The page change is applied by idling before the enter button is tapped on the second
        // page.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.guide_enter_btn).performClick();
        assertEquals(CRMLoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}

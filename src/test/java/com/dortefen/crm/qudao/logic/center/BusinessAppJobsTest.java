/*
 * Robolectric tests that sign in, build the main tab screen and tap its entries to check which
 * activity each one starts. The config installs the RealTabs shadows for the tab host, tab spec,
 * activity group and sandbox check so the tabs run their real content. Started intents are read
 * from the application's shadow queue: mainTabs empties it first, and next waits for a new one and
 * takes it off.
 */
package com.dortefen.crm.qudao.logic.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TabHost;

import com.dortefen.crm.qudao.logic.crm.daojia.DaoJiaMainActivity;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.activity.WorkCircleActivity;
import com.dortefen.crm.qudao.testing.RealTabs;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The business apps open from the main tabs (the CRM tab and the app center). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.SandboxCheck.class})
public class BusinessAppJobsTest {

    /** The CRM tab opens the CRM home (permission granted); 到家 and 工作圈 in the app center open theirs. */
    @Test
    public void businessAppsOpenTheirScreens() throws Exception {
        TabHost host = mainTabs("zhangsan", "123456");
        // Index 2 is the CRM tab; for a permitted user it starts the CRM home while the current
        // tag stays "chat", so the tab host itself does not switch.
        host.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(CrmClientActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("chat", host.getCurrentTabTag());

        // Index 3 is the app center, an activity hosted inside the tab activity, so its grid is
        // found through getCurrentActivity.
        host.getTabWidget().getChildTabViewAt(3).performClick();
        Activity page = ((ClientTabActivity) host.getContext()).getCurrentActivity();
        final GridView grid = (GridView) page.findViewById(R.id.mx_gridview);
        // The grid's adapter fills asynchronously; waiting until both app ids have a position
        // avoids tapping an empty or partial grid.
        StandIns.waitFor(() -> position(grid, "qd_daojia") >= 0 && position(grid, "qd_workcircle") >= 0, 20000);
        tap(grid, "qd_daojia");
        assertEquals(DaoJiaMainActivity.class.getName(), next().getComponent().getClassName());
        tap(grid, "qd_workcircle");
        assertEquals(WorkCircleActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Without the CRM permission the CRM tab only says so. */
    @Test
    public void crmTabWithoutThePermissionSaysSo() throws Exception {
        TabHost host = mainTabs("wangwu", "654321");
        host.getTabWidget().getChildTabViewAt(2).performClick();
        StandIns.waitFor(() -> "您没有权限使用该功能".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // peek leaves the queue as it is; null shows nothing was started after mainTabs drained
        // it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Signs in and shows the main tabs; screens started so far are not the ones a tap starts. */
    private static TabHost mainTabs(String user, String password) throws Exception {
        ClientTabActivity tabs = Robolectric.buildActivity(ClientTabActivity.class, SignIn.as(user, password)).setup().get();
        // Drains every intent queued during sign-in and setup, so next() only sees starts caused
        // by the test's own taps.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        return (TabHost) tabs.findViewById(android.R.id.tabhost);
    }

    private static void tap(GridView grid, String appId) {
        int p = position(grid, appId);
        // Builds the cell's view from the adapter and clicks it with position and id both p, as a
        // real tap on that cell reports.
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
    }

    private static int position(GridView grid, String appId) {
        // Returns -1 while the adapter is null or holds no matching item; the wait conditions rely
        // on this.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (appId.equals(((AppInfo) grid.getAdapter().getItem(i)).getApp_id())) {
                return i;
            }
        }
        return -1;
    }

    private static Intent next() throws Exception {
        // Waits up to 20 s for any queued start, then removes and returns it, so a later call only
        // sees later starts.
        StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

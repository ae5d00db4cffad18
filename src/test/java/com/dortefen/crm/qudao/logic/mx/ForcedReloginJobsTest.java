package com.dortefen.crm.qudao.logic.mx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.testing.RealTabs;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A session a server ended sends the user from the main tabs back to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.SandboxCheck.class})
public class ForcedReloginJobsTest {

    /** The CRM no longer knows the token (-1008039): the next CRM call, here the CRM tab, ends the session. */
    @Test
    public void crmTokenExpiryLeadsToTheLogin() throws Exception {
        TabHost host = mainTabs();
        PrefsUtil.putString("com.dortefen.crm.token", "t-expired");
        host.getTabWidget().getChildTabViewAt(2).performClick();
        assertLogin("您的登录信息已过期，请重新登录！");
    }

    /** The kit's session was ended on its server: its next call, here the app center tab, ends the app's session. */
    @Test
    public void kitUserConflictLeadsToTheLogin() throws Exception {
        TabHost host = mainTabs();
        StandIns.kit().endSessions("zhangsan");
        host.getTabWidget().getChildTabViewAt(3).performClick();
        assertLogin("登录已失效，请重新登录");
    }

    private static TabHost mainTabs() throws Exception {
        ClientTabActivity tabs = Robolectric.buildActivity(ClientTabActivity.class, SignIn.as("zhangsan", "123456"))
                .setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started so far (e.g. the gesture offer) are not the ones looked for
        }
        return (TabHost) tabs.findViewById(android.R.id.tabhost);
    }

    /** The main tabs are asked to end the session and open the login screen with the message. */
    private static void assertLogin(String message) throws Exception {
        Intent finish = next();
        assertEquals("finish", finish.getAction());
        assertEquals("", PrefsUtil.getString("com.dortefen.crm.token"));
        Robolectric.buildActivity(ClientTabActivity.class, finish).setup();
        Intent login = next();
        assertEquals(CRMLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(message, login.getStringExtra("error_message"));
    }

    private static Intent next() throws Exception {
        StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

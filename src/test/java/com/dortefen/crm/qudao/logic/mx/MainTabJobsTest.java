/*
 * Builds ClientTabActivity with the signed-in intent from SignIn.as, under the RealTabs shadows
 * the Config names, and works its TabHost. The first tab is chat with MXChatActivity inside it. A
 * tap on the second tab switches to contacts, and the CRM tab's badge comes to show a positive
 * reminder total.
 */
package com.dortefen.crm.qudao.logic.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.testing.RealTabs;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main tabs, their pages and the CRM reminder count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.SandboxCheck.class})
public class MainTabJobsTest {

    /** A tap on a tab shows its page; the CRM tab shows the user's reminder total. */
    @Test
    public void tabsSwitchPagesAndTheCrmTabShowsTheReminderCount() throws Exception {
        ClientTabActivity tabs = Robolectric.buildActivity(ClientTabActivity.class, SignIn.as("zhangsan", "123456"))
                .setup().get();
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        assertEquals("chat", host.getCurrentTabTag());
        assertTrue(tabs.getCurrentActivity() instanceof MXChatActivity);

        host.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("contacts", host.getCurrentTabTag());
        assertTrue(tabs.getCurrentActivity() instanceof MXContactsActivity);

        // The badge sits inside the third tab's indicator (index 2). Its count is only waited for,
        // so it becomes visible some time after the tabs are built.
        final TextView badge = (TextView) host.getTabWidget().getChildTabViewAt(2).findViewById(R.id.main_tab_unread_tv);
        StandIns.waitFor(() -> badge.getVisibility() == View.VISIBLE, 20000);
        // parseInt throws on non-numeric text, which fails the test too; the badge text is the
        // assertion message.
        assertTrue(badge.getText().toString(), Integer.parseInt(badge.getText().toString()) > 0);
    }
}

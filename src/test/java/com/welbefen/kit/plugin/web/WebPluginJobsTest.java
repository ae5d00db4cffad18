package com.welbefen.kit.plugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dortefen.crm.qudao.testing.AppCenterPage;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.testing.WebPage;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.im.ConversationActivity;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A web app of the app center whose page calls each of the kit's plugins through the Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetListing.class)
public class WebPluginJobsTest {

    @Test
    public void aWebAppPageCallsEachPluginAndGetsItsResult() throws Exception {
        final Activity page = AppCenterPage.open("zhangsan", "123456");
        final MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, AppCenterPage.tap(page, "qd_handbook"))
                .setup().get();

        assertTrue(WebPage.call(web, "MXCommon", "getCurrentUser", "[]").contains("\"login_name\":\"zhangsan\""));

        web.exec("MXSetting", "setLogEnable", "s", "[true]");
        assertTrue(WebPage.call(web, "MXSetting", "getLogEnable", "[]").contains("[\"true\"]"));

        assertTrue(WebPage.call(web, "WebUi", "setWebViewTitle", "[\"政策目录\"]").contains(",true,"));
        assertEquals("政策目录", ((TextView) web.findViewById(R.id.title_name)).getText().toString());

        String posted = WebPage.call(web, "Circle", "sendTextMessage", "[11, \"渠道手册已更新\"]");
        assertTrue(posted, posted.contains(",true,") && posted.contains("渠道手册已更新"));

        AppCenterPage.forgetStarted(web);
        String chat = WebPage.call(web, "Chat", "createGraph",
                "[{\"uids\": [\"1002\"], \"title\": \"渠道手册\", \"url\": \"http://handbook.example/\"}]");
        assertTrue(chat, chat.contains(",true,") && chat.contains("conversation_id"));
        assertEquals(ConversationActivity.class.getName(), AppCenterPage.nextStarted(web).getComponent().getClassName());

        web.exec("Contacts", "showOCU", "c", "[\"1\"]");
        Intent ocu = AppCenterPage.nextStarted(web);
        assertEquals(ContactDetailPublicActivity.class.getName(), ocu.getComponent().getClassName());
        assertEquals("1", ocu.getStringExtra("public_ocu_id"));

        web.exec("Share", "addToCollection", "f", "[{\"title\": \"渠道手册\", \"url\": \"http://handbook.example/\"}]");
        StandIns.waitFor(() -> StandIns.kit().callAs("zhangsan", "GET", "/api/v1/collections", "q", "渠道手册")
                .contains("http://handbook.example/"), 20000);

        // The page asks for a cookie sign-in it did not declare (no mxControl flag): refused.
        assertTrue(WebPage.call(web, "MXOAuth", "initCheckSSOToken", "[]").contains(",false,"));
    }

    /** The host's answer to the page's call if it answered at once (as it refuses an action unknown to the plugin), else "". */
    static String answerAtOnce(CordovaActivity web, String service, String action, String args) {
        String id = service + "-" + action;
        web.exec(service, action, id, args);
        String script = WebPage.lastScript(web);
        return script != null && script.contains("\"" + id + "\"") ? script : "";
    }

    /** Actions a plugin carried out are not refused as unknown, and a share without its chat is. */
    @Test
    public void actionsThePluginsCarryOutAreNotRefusedAsUnknown() throws Exception {
        final Activity page = AppCenterPage.open("zhangsan", "123456");
        final MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, AppCenterPage.tap(page, "qd_handbook"))
                .setup().get();
        WebPage.call(web, "MXCommon", "getCurrentUser", "[]");

        // The page moves the user to a group of theirs: the main screen opens on it.
        AppCenterPage.forgetStarted(web);
        String switched = answerAtOnce(web, "Circle", "switchToGroup", "[12]");
        assertFalse(switched, switched.contains(",false,"));
        assertEquals(12, AppCenterPage.nextStarted(web).getIntExtra("group_id", 0));
        String ocu = answerAtOnce(web, "Contacts", "showOCU", "[\"1\"]");
        assertFalse(ocu, ocu.contains(",false,"));
        String unread = answerAtOnce(web, "MXCommon", "setAppUnreadCount", "[\"qd_handbook\", 3]");
        assertFalse(unread, unread.contains(",false,"));
        assertTrue(WebPage.call(web, "WebUi", "setNavBgColor", "[\"FF1E90FF\"]").contains(",true,"));

        // Sharing to a chat needs the chat: without one the page is told so.
        String shared = WebPage.call(web, "Share", "shareToChatAuto",
                "[{\"title\": \"渠道手册\", \"url\": \"http://handbook.example/\"}]");
        assertTrue(shared, shared.contains(",false,"));
    }
}

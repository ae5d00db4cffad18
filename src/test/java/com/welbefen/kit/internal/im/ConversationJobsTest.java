/*
 * Exercises a conversation screen end to end. Conversations and messages are created through
 * server calls made as other users. The signed-in user's chat list, ConversationActivity and its
 * settings screens are then driven by clicks and by Robolectric's recorded starts. Most checks on
 * the device are paired with a read from the server as another member, through the messages/sync
 * call, so both sides are shown to agree. rows, cells and contactNames turn lists and grids into
 * strings so rows can be found by display name. startedForResult pulls the wanted Intent out of
 * the shared start queue. Child screens' results are handed back with receiveResult, because
 * Robolectric does not return them itself.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.testing.QrImage;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.testing.StartedServices;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs inside one conversation (ConversationActivity). */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    /**
     * Open a chat from the list; send a text (a blank one is not sent), an image and a file;
     * receive a pushed reply; forward it to another chat; collect and revoke an own message.
     */
    @Test
    public void openChatSendReceiveForwardCollectRevoke() throws Exception {
        StandIns.start();
        int chatId = conversationWith("wangwu", "1001");
        StandIns.kit().callAs("wangwu", "POST", "/api/v1/conversations/" + chatId + "/messages", "body", "合同发我一下");
        // Size of the other member's synced messages before this test sends anything. The messages
        // sent below start at this index.
        final int before = serverMessages("wangwu", chatId).size();
        int otherId = conversationWith("lisi", "1001");
        StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations/" + otherId + "/messages", "body", "早");
        final MXChatActivity page = (MXChatActivity) SignIn.tabPage("zhangsan", "123456", "chat");
        final ListView list = (ListView) page.findViewById(R.id.list);
        // Waits until both conversations are listed by their display names before clicking one.
        StandIns.waitFor(() -> rows(list).contains("王五") && rows(list).contains("李四"), 20000);
        int row = rows(list).indexOf("王五");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.list);
        // Position of the newest message. The sends and the pushed reply below are counted from
        // here.
        final int at = messages.getAdapter().getCount() - 1;
        assertEquals("合同发我一下", message(messages, at).getBody_text());

        // Sending with an empty input adds no row, so the count stays at at + 1.
        chat.findViewById(R.id.mx_conversation_send).performClick();
        assertEquals(at + 1, messages.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.mx_conversation_input)).setText("马上发");
        chat.findViewById(R.id.mx_conversation_send).performClick();
        // Plugin menu item 0 attaches an image and item 1 a file. Each reaches the screen as the
        // result of a GET_CONTENT pick.
        attach(chat, 0, file(".png", new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10}));
        attach(chat, 1, file(".pdf", "%PDF-1.4".getBytes("UTF-8")));
        // at + 4 counts the text, the image and the file after the existing rows. sent also
        // requires every row's send state to be 0.
        StandIns.waitFor(() -> messages.getAdapter().getCount() == at + 4 && sent(messages), 20000);
        JSONArray onServer = serverMessages("wangwu", chatId);
        // The server keeps send order: the text is at before, the image at before + 1 and the file
        // at before + 2.
        assertEquals("马上发", onServer.getJSONObject(before).getString("body_text"));
        assertEquals("image/png", onServer.getJSONObject(before + 1).getString("content_type"));
        assertEquals("file", onServer.getJSONObject(before + 2).getString("message_type"));

        // Waits until the push connection listens before the other member replies, so the reply is
        // expected to arrive by push.
        StandIns.waitFor(() -> {
            StartedServices.run();
            return StandIns.kit().pushListening("zhangsan");
        }, 20000);
        StandIns.kit().callAs("wangwu", "POST", "/api/v1/conversations/" + chatId + "/messages", "body", "收到，谢谢");
        StandIns.waitFor(() -> {
            StartedServices.run();
            return messages.getAdapter().getCount() == at + 5;
        }, 20000);
        assertEquals("收到，谢谢", message(messages, at + 4).getBody_text());

        // The reply's long-press menu offers forward, which starts the conversation picker.
        messageMenu(messages, at + 4).findViewById(R.id.forward_btn).performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        ConversationSelecterActivity selecter = Robolectric.buildActivity(ConversationSelecterActivity.class, forward).setup().get();
        ListView targets = (ListView) selecter.findViewById(R.id.list);
        int target = rows(targets).indexOf("李四");
        targets.performItemClick(targets.getAdapter().getView(target, null, targets), target, target);
        StandIns.waitFor(() -> selecter.getString(R.string.mx_toast_forward_success).equals(ShadowToast.getTextOfLatestToast()), 20000);
        JSONArray forwarded = serverMessages("lisi", otherId);
        // The forwarded text must be the newest message in the other conversation, as its member
        // syncs it.
        assertEquals("收到，谢谢", forwarded.getJSONObject(forwarded.size() - 1).getString("body_text"));

        // at + 1 is the text this test sent. It is first collected, then revoked, and revoking
        // turns its type into revoked_message both on screen and on the server.
        messageMenu(messages, at + 1).findViewById(R.id.collection_btn).performClick();
        StandIns.waitFor(() -> chat.getString(R.string.mx_work_circle_message_fav).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(StandIns.kit().callAs("zhangsan", "GET", "/api/v1/collections").contains("马上发"));
        messageMenu(messages, at + 1).findViewById(R.id.revoke_btn).performClick();
        StandIns.waitFor(() -> "revoked_message".equals(message(messages, at + 1).getMessage_type()), 20000);
        assertEquals("revoked_message", serverMessages("wangwu", chatId).getJSONObject(before).getString("message_type"));
        // Broadcasts the package's .finish action at the end of the test.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".finish"));
    }

    /**
     * In a group's settings rename it (a blank name is refused), show its QR code (it reads as
     * the conversation's id), remove a member, invite them back from the contacts, then leave the group.
     */
    @Test
    public void renameGroupRemoveAndInviteMembersThenQuit() throws Exception {
        StandIns.start();
        // A group with users 1002 and 1003, created by the signed-in user. The creator's id, 1001,
        // shows up later in the member ids.
        final int groupId = conversationWith("zhangsan", "1002,1003");
        StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations/" + groupId + "/messages", "body", "周会改到三点");
        final MXChatActivity page = (MXChatActivity) SignIn.tabPage("zhangsan", "123456", "chat");
        final ListView list = (ListView) page.findViewById(R.id.list);
        // The group has no name yet, so the list shows it under its members' names joined
        // together.
        StandIns.waitFor(() -> rows(list).contains("李四、王五"), 20000);
        int row = rows(list).indexOf("李四、王五");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.mx_conversation_setting).performClick();
        final ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class,
                startedForResult(chat, ConversationSettingActivity.class)).setup().get();
        GridView members = (GridView) settings.findViewById(R.id.mx_gridview);
        // The grid shows the members followed by two action cells: "+" and the minus sign U+2212.
        // cells reads the action cells from member_action.
        assertEquals(Arrays.asList("张三", "李四", "王五", "+", "\u2212"), cells(members));

        settings.findViewById(R.id.conversatin_name_change_layout).performClick();
        Intent rename = startedForResult(settings, ConversationSettingChangeNameActivity.class);
        final ConversationSettingChangeNameActivity naming = Robolectric.buildActivity(
                ConversationSettingChangeNameActivity.class, rename).setup().get();
        ((EditText) naming.findViewById(R.id.changed_name)).setText("  ");
        naming.findViewById(R.id.title_right_button).performClick();
        assertEquals(naming.getString(R.string.mx_toast_input_group_chat_name), ShadowToast.getTextOfLatestToast());
        ((EditText) naming.findViewById(R.id.changed_name)).setText("渠道周会");
        naming.findViewById(R.id.title_right_button).performClick();
        StandIns.waitFor(naming::isFinishing, 20000);
        // Hands the rename screen's result back to settings, which then shows the new name.
        shadowOf(settings).receiveResult(rename, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        assertEquals("渠道周会", ((TextView) settings.findViewById(R.id.conversatin_name)).getText().toString());

        settings.findViewById(R.id.conversatin_qrcode_layout).performClick();
        Activity qr = Robolectric.buildActivity(ConversationSettingQRCodeActivity.class,
                startedForResult(settings, ConversationSettingQRCodeActivity.class)).setup().get();
        // The QR image decodes to qr_conversation with the conversation id as its query.
        assertEquals("qr_conversation?conversation_id=" + groupId,
                QrImage.text((ImageView) qr.findViewById(R.id.conversation_qr_image)));

        // The minus cell switches the grid to removal, and clicking a member there removes that
        // member from the group.
        cell(members, "\u2212").performClick();
        cell(members, "王五").performClick();
        StandIns.waitFor(() -> !cells(members).contains("王五"), 20000);

        cell(members, "+").performClick();
        // Idles the main looper so the start that "+" triggers is recorded before the test looks
        // it up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent invite = startedForResult(settings, MXContactsActivity.class);
        MXContactsActivity picker = Robolectric.buildActivity(MXContactsActivity.class, invite).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.contact_list);
        // Walks the contact tree by name: the all-contacts entry, two department levels, then the
        // person. Each step waits for its entry to load before clicking it.
        for (String step : new String[] {picker.getString(R.string.mx_all_person_contact), "北京渠道", "北京海淀渠道二部", "王五"}) {
            StandIns.waitFor(() -> contactNames(contacts).contains(step), 20000);
            int at = contactNames(contacts).indexOf(step);
            contacts.performItemClick(contacts.getAdapter().getView(at, null, contacts), at, at);
        }
        picker.findViewById(R.id.address_select_finish_btn).performClick();
        shadowOf(settings).receiveResult(invite, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StandIns.waitFor(() -> cells(members).contains("王五"), 20000);
        JSONObject group = serverConversation("lisi", groupId);
        assertEquals("渠道周会", group.getString("conversation_name"));
        // On the server, the group has its new name and all three members again.
        assertEquals("1001,1002,1003", group.getString("interlocutor_user_ids"));

        settings.findViewById(R.id.exit_btn).performClick();
        // Leaving the group removes 1001 from the member ids that another member syncs.
        StandIns.waitFor(() -> !serverConversation("lisi", groupId).getString("interlocutor_user_ids").contains("1001"), 20000);
    }

    /**
     * A group's notifications turned off in its settings: opened again, the settings show the
     * followed members (VIP grid and its label) at once (the app offers no add-to-contact option).
     */
    @Test
    public void aMutedGroupsSettingsShowTheFollowedMembers() throws Exception {
        StandIns.start();
        int groupId = conversationWith("lisi", "1001,1003");
        // The group is renamed on the server so it can be found by that name in the chat list.
        StandIns.kit().callAs("lisi", "PUT", "/api/v1/conversations/" + groupId, "name", "拜访排班");
        StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations/" + groupId + "/messages", "body", "本周排班已发");
        final MXChatActivity page = (MXChatActivity) SignIn.tabPage("zhangsan", "123456", "chat");
        final ListView list = (ListView) page.findViewById(R.id.list);
        StandIns.waitFor(() -> rows(list).contains("拜访排班"), 20000);
        int row = rows(list).indexOf("拜访排班");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.mx_conversation_setting).performClick();
        Intent opened = startedForResult(chat, ConversationSettingActivity.class);
        ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class, opened).setup().get();
        // The add-to-contact row is hidden for this group.
        assertEquals(View.GONE, settings.findViewById(R.id.conversatin_add_contact_layout).getVisibility());
        // Turns notifications off, leaves through the title's back button, and passes the settings
        // result back to the chat.
        settings.findViewById(R.id.conversatin_notify_check).performClick();
        settings.findViewById(R.id.title_left_button).performClick();
        shadowOf(chat).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        chat.findViewById(R.id.mx_conversation_setting).performClick();
        settings = Robolectric.buildActivity(ConversationSettingActivity.class,
                startedForResult(chat, ConversationSettingActivity.class)).setup().get();
        // On reopening, the switch is off, and the VIP grid and its label are visible at once,
        // without any wait.
        assertFalse(((Switch) settings.findViewById(R.id.conversatin_notify_check)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.vip_grid).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.vip_grid_label).getVisibility());
    }

    /**
     * The last screen of this kind started for a result (Robolectric keeps one list for the
     * whole app, plain starts included).
     */
    private static Intent startedForResult(Activity any, Class<?> screen) {
        // Drains the whole queue and keeps the last Intent whose component matches. Starts without
        // a component are skipped, other matches are discarded, and the result is null when
        // nothing matches.
        Intent found = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(any).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                found = next.intent;
            }
        }
        return found;
    }

    /**
     * An action cell shows its member_action text and a member cell its member_name, so each cell
     * becomes one string.
     */
    private static List<String> cells(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView action = (TextView) cell.findViewById(R.id.member_action);
            names.add(action.getVisibility() == View.VISIBLE ? action.getText().toString()
                    : ((TextView) cell.findViewById(R.id.member_name)).getText().toString());
        }
        return names;
    }

    /**
     * Builds a fresh view through the adapter at the named cell's position, and clicks go to that
     * view. The name must be present in cells.
     */
    private static View cell(GridView grid, String name) {
        return grid.getAdapter().getView(cells(grid).indexOf(name), null, grid);
    }

    /**
     * Items of any other type add null, so the result stays aligned with adapter positions for
     * performItemClick.
     */
    private static List<String> contactNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof ContactPeople ? ((ContactPeople) item).getPerson_name()
                    : item instanceof ContactDepartment ? ((ContactDepartment) item).getFull_name()
                    : item instanceof ContactOption ? ((ContactOption) item).getName() : null);
        }
        return names;
    }

    /** The conversation as another member's device syncs it. */
    private static JSONObject serverConversation(String login, int conversationId) {
        // Syncs all conversations as the given member and returns the one with this id, or null.
        JSONArray all = JSON.parseObject(StandIns.kit().callAs(login, "GET", "/api/v1/conversations/messages/sync"))
                .getJSONArray("conversations");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("conversation_id") == conversationId) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static int conversationWith(String creator, String userIds) {
        return JSON.parseObject(StandIns.kit().callAs(creator, "POST", "/api/v1/conversations", "user_ids", userIds))
                .getIntValue("conversation_id");
    }

    /** The conversation's messages as the other member's device syncs them. */
    private static JSONArray serverMessages(String login, int conversationId) {
        // Keeps only this conversation's messages, in sync order, so indexes such as before match
        // the order of sending.
        JSONArray all = JSON.parseObject(StandIns.kit().callAs(login, "GET", "/api/v1/conversations/messages/sync"))
                .getJSONArray("messages");
        JSONArray in = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("conversation_id") == conversationId) {
                in.add(all.getJSONObject(i));
            }
        }
        return in;
    }

    private static boolean sent(ListView messages) {
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            // The wait in the send test treats a send state of 0 on every row as all messages
            // sent.
            if (message(messages, i).getMessageSendState() != 0) {
                return false;
            }
        }
        return true;
    }

    /** Long-presses the message's text and returns the menu it opens. */
    private static View messageMenu(ListView messages, int position) {
        // The main looper is idled after the long click so any posted work that shows the popup
        // runs before the latest popup is read.
        messages.getAdapter().getView(position, null, messages).findViewById(R.id.message_text).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static File file(String suffix, byte[] data) throws Exception {
        // A temporary file, whose suffix is the only type hint the picked Uri carries.
        File f = File.createTempFile("contract", suffix);
        Files.write(f.toPath(), data);
        return f;
    }

    private static void attach(Activity chat, int item, File file) {
        chat.findViewById(R.id.mx_conversation_plugin).performClick();
        // The plugin dialog's item chooses the kind of attachment. The chat then starts a
        // GET_CONTENT pick, answered here with RESULT_OK and the file's Uri.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static ConversationMessage message(ListView list, int position) {
        return (ConversationMessage) list.getAdapter().getItem(position);
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not conversations add null, so indexes stay usable as adapter
            // positions for performItemClick.
            names.add(item instanceof Conversation ? ConversationListAdapter.getDisplayName(list.getContext(), (Conversation) item) : null);
        }
        return names;
    }
}

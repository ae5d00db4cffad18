/*
 * Checks shares from other apps into chats and the work circle, and link shares through MXAPI,
 * against the kit's server. Each test signs in on the chat tab, marks it in front and clears what
 * the tabs started. It then builds each share screen, picker or composer from the intent the
 * previous screen started. Chat results are read by syncing as the other member and filtering by
 * conversation id. Circle results come from the team group's message list. Counts taken before
 * sharing let the checks index only the new messages.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Shares from other apps into the CRM's chats (LaunchShareActivity) and the kit's link share. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Share a text and two images from another app to chats (a share without text is
     * refused), and a link through MXAPI.shareToChat.
     */
    @Test
    public void shareTextImagesAndLinkToChats() throws Exception {
        // The services are started before any chat is created, since chatWith calls the server
        // directly.
        StandIns.start();
        // Each chat is created by the other user and seeded with one message, so it shows in the
        // signed-in user's list.
        int lisiChat = chatWith("lisi");
        int wangwuChat = chatWith("wangwu");
        // Message counts taken before sharing. New messages are indexed from these, so the seeded
        // greeting does not shift the checks.
        int toLisiBefore = messages("lisi", lisiChat).size();
        int toWangwuBefore = messages("wangwu", wangwuChat).size();
        final Activity home = SignIn.tabPage("zhangsan", "123456", "chat");
        final ListView chats = (ListView) home.findViewById(com.welbefen.kit.R.id.list);
        // The chat list fills after a sync, and both names must be there before the picker is
        // searched by name.
        StandIns.waitFor(() -> names(chats).contains("李四") && names(chats).contains("王五"), 20000);

        // Must come before the first share, because the refusal below is checked only through its
        // toast.
        foreground(home);
        // ACTION_SEND text/plain with no EXTRA_TEXT is refused with a toast and starts nothing.
        Activity refused = Robolectric.buildActivity(LaunchShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        assertEquals(refused.getString(R.string.share_message_unsupport), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        Activity share = Robolectric.buildActivity(LaunchShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "朝阳门店的报价单")).setup().get();
        // The text share opens the conversation picker, and tapping the chat sends it. The success
        // dialog is answered before the next share starts.
        sendTo(shadowOf(share).getNextStartedActivity(), "李四");
        confirmReturn(home);

        ArrayList<Uri> images = new ArrayList<Uri>();
        images.add(image("shop1"));
        images.add(image("shop2"));
        // ACTION_SEND_MULTIPLE carries both image Uris in EXTRA_STREAM; they are expected to
        // arrive as two separate image messages.
        share = Robolectric.buildActivity(LaunchShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images)).setup().get();
        sendTo(shadowOf(share).getNextStartedActivity(), "王五");
        confirmReturn(home);

        ShareLink link = new ShareLink();
        link.setTitle("渠道政策");
        link.setUrl("http://127.0.0.1/policy");
        link.setDesc("2017 渠道返点政策");
        // shareToChat starts App2AppBlankActivity, which then starts the picker, so two hops are
        // built here.
        MXAPI.getInstance(home).shareToChat(home, link);
        Activity relay = Robolectric.buildActivity(App2AppBlankActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final ConversationSelecterActivity selecter = sendTo(shadowOf(relay).getNextStartedActivity(), "李四");
        // No success dialog is answered for the link; the picker finishing marks the send as done.
        StandIns.waitFor(selecter::isFinishing, 20000);

        JSONArray toLisi = messages("lisi", lisiChat);
        // In the other member's sync the text comes first and then the link, whose graph_json is
        // parsed for the title.
        assertEquals("朝阳门店的报价单", toLisi.getJSONObject(toLisiBefore).getString("body_text"));
        assertEquals("渠道政策", JSON.parseObject(toLisi.getJSONObject(toLisiBefore + 1).getString("graph_json")).getString("title"));
        JSONArray toWangwu = messages("wangwu", wangwuChat);
        // Exactly two new messages, both images, show that the multiple share sent one message per
        // image.
        assertEquals(toWangwuBefore + 2, toWangwu.size());
        assertEquals("image", toWangwu.getJSONObject(toWangwuBefore).getString("message_type"));
        assertEquals("image", toWangwu.getJSONObject(toWangwuBefore + 1).getString("message_type"));
    }

    /**
     * Share a text (to the team's group, chosen from the joined groups) and two images from
     * another app to the work circle (posting nothing is refused), and a link through
     * MXAPI.shareToCircle.
     */
    @Test
    public void shareTextImagesAndLinkToTheCircle() throws Exception {
        final Activity home = SignIn.tabPage("zhangsan", "123456", "chat");
        foreground(home);
        Activity share = Robolectric.buildActivity(LaunchShareCircleActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  ")).setup().get();
        NewMessageTextActivity post = Robolectric.buildActivity(NewMessageTextActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        post.findViewById(com.welbefen.kit.R.id.mx_circle_send).performClick();
        assertEquals(post.getString(com.welbefen.kit.R.string.mx_kit_circle_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(com.welbefen.kit.R.id.mx_circle_body)).setText("朝阳区本周拜访了 12 家门店");
        post.findViewById(com.welbefen.kit.R.id.mx_circle_group).performClick();
        ShadowAlertDialog groups = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        // The group dialog lists the two joined groups; the wanted one is clicked by its index
        // among the items.
        assertEquals(2, groups.getItems().length);
        groups.clickOnItem(Arrays.asList(groups.getItems()).indexOf("朝阳渠道一部"));
        post.findViewById(com.welbefen.kit.R.id.mx_circle_send).performClick();
        StandIns.waitFor(post::isFinishing, 20000);

        ArrayList<Uri> images = new ArrayList<Uri>();
        images.add(image("visit1"));
        images.add(image("visit2"));
        share = Robolectric.buildActivity(LaunchShareCircleActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images)).setup().get();
        // The image share posts with no text added, by clicking send straight away.
        post = Robolectric.buildActivity(NewMessageTextActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        post.findViewById(com.welbefen.kit.R.id.mx_circle_send).performClick();
        StandIns.waitFor(post::isFinishing, 20000);

        ShareLink link = new ShareLink();
        link.setTitle("渠道政策");
        link.setUrl("http://127.0.0.1/policy");
        MXAPI.getInstance(home).shareToCircle(home, link);
        Activity relay = Robolectric.buildActivity(App2AppBlankActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // NewMessageShareGraphActivity is assignable to the NewMessageTextActivity variable, so it
        // is a subclass of it and the same send id is used.
        post = Robolectric.buildActivity(NewMessageShareGraphActivity.class, shadowOf(relay).getNextStartedActivity()).setup().get();
        post.findViewById(com.welbefen.kit.R.id.mx_circle_send).performClick();
        StandIns.waitFor(post::isFinishing, 20000);

        // Group 12's messages are read as another member with the newest first, so index 0 is the
        // link, 1 the images and 2 the text.
        JSONArray team = JSON.parseObject(StandIns.kit().callAs("lisi", "GET", "/api/v1/circle/groups/12/messages"))
                .getJSONArray("items");
        JSONObject linkPost = team.getJSONObject(0).getJSONObject("message");
        JSONObject imagePost = team.getJSONObject(1).getJSONObject("message");
        JSONObject textPost = team.getJSONObject(2).getJSONObject("message");
        assertEquals("朝阳区本周拜访了 12 家门店", textPost.getJSONObject("body").getString("plain"));
        assertEquals(2, imagePost.getJSONArray("attachments").size());
        assertEquals("渠道政策", linkPost.getJSONObject("graphVO").getString("title"));
    }

    /**
     * An image over the kit's attachment limit (AppUtils.MAX_ATTACHMENT_SIZE, 20 MB) shared from
     * another app to a chat: a toast says so and the picker is not left locked.
     */
    @Test
    public void anOversizedImageShareLeavesThePickerUsable() throws Exception {
        StandIns.start();
        chatWith("lisi");
        final Activity home = SignIn.tabPage("zhangsan", "123456", "chat");
        final ListView chats = (ListView) home.findViewById(com.welbefen.kit.R.id.list);
        StandIns.waitFor(() -> names(chats).contains("李四"), 20000);
        foreground(home);

        // One byte over the limit: 20*1024*1024+1 = 20971521 bytes. setLength sizes the file
        // without writing its contents.
        File photo = File.createTempFile("panorama", ".jpg");
        try (RandomAccessFile big = new RandomAccessFile(photo, "rw")) {
            big.setLength(20L * 1024 * 1024 + 1);
        }
        Activity share = Robolectric.buildActivity(LaunchShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))).setup().get();
        ConversationSelecterActivity selecter = sendTo(shadowOf(share).getNextStartedActivity(), "李四");
        // The picker reports the oversize with a toast, and the latest dialog, a progress dialog,
        // must already be hidden.
        assertEquals(selecter.getString(com.welbefen.kit.R.string.mx_attachement_oversize), ShadowToast.getTextOfLatestToast());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        // The back button still closing the picker shows it was not left blocked.
        selecter.findViewById(com.welbefen.kit.R.id.title_left_button).performClick();
        assertTrue(selecter.isFinishing());
    }

    /** The app is the task in front (toasts of the host show only then). */
    private static void foreground(Activity home) {
        // Makes the activity manager report a single task whose top activity is this one.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        // Empties the queue, so each later getNextStartedActivity on home returns the start caused
        // by a share step.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the main tabs opened on their own (the gesture set-up offer)
        }
    }

    private static int chatWith(String login) {
        // Creates a conversation as the given login with user 1001 and returns its id; the
        // greeting posted next gives it one message.
        int id = JSON.parseObject(StandIns.kit().callAs(login, "POST", "/api/v1/conversations", "user_ids", "1001"))
                .getIntValue("conversation_id");
        StandIns.kit().callAs(login, "POST", "/api/v1/conversations/" + id + "/messages", "body", "你好");
        return id;
    }

    /** Opens the conversation picker and taps the chat with that name. */
    private static ConversationSelecterActivity sendTo(Intent picker, String name) {
        ConversationSelecterActivity selecter = Robolectric.buildActivity(ConversationSelecterActivity.class, picker).setup().get();
        ListView list = (ListView) selecter.findViewById(com.welbefen.kit.R.id.list);
        int row = names(list).indexOf(name);
        // performItemClick is given a row view built by the adapter, together with its position
        // and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return selecter;
    }

    /** Waits for the "shared" dialog and answers it with "return". */
    private static void confirmReturn(final Activity any) throws Exception {
        final String shared = any.getString(com.welbefen.kit.R.string.mx_share_message_success);
        // Waits for a shown AlertDialog whose message is the kit's share-success text; getMessage
        // is a CharSequence, hence String.valueOf.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shared.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())), 20000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Uri image(String name) throws Exception {
        File f = File.createTempFile(name, ".png");
        // Each call makes a new temp .png file holding the same eight fixed bytes and returns it
        // as a file Uri.
        Files.write(f.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        return Uri.fromFile(f);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows that are not Conversation items add null, which keeps the indexes lined up with
            // the adapter for sendTo.
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof Conversation ? ConversationListAdapter.getDisplayName(list.getContext(), (Conversation) item) : null);
        }
        return names;
    }

    /** The conversation's messages as the other member's device syncs them. */
    private static JSONArray messages(String login, int conversationId) {
        // The sync as the given login returns messages from all of its conversations; only those
        // with conversationId are kept, in sync order.
        JSONArray all = JSON.parseObject(StandIns.kit().callAs(login, "GET", "/api/v1/conversations/messages/sync"))
                .getJSONArray("messages");
        JSONArray in = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getIntValue("conversation_id") == conversationId) {
                in.add(m);
            }
        }
        return in;
    }
}

/*
 * Checks that several lists opened from the "me" tab each show what they should: circle posts kept
 * as favorites, the user's own posts, downloaded files and uploaded files. Posts, files and a chat
 * are first created through server calls made as different users. The test then signs in,
 * favorites two posts through the circle's popup menus, and downloads a received chat file through
 * the conversation screen. listIn, texts and open turn any such list screen into plain strings.
 * Each list is judged by content: it must hold its expected entries and lack entries that belong
 * to a different list.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.logic.mx.activity.WorkCircleActivity;
import com.dortefen.crm.qudao.testing.AppCenterPage;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Circle posts kept as favorites, and the "my" lists reached from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null when the
     * tree holds none.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The plain texts of the posts, or the names of the files, a list shows. */
    static List<String> texts(ListView list) {
        // Items that are neither MessagePO nor FilePO add nothing to the result.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessagePO) {
                texts.add(((MessagePO) item).getMessageItemPO().getBody().getPlain());
            } else if (item instanceof FilePO) {
                texts.add(((FilePO) item).getName());
            }
        }
        return texts;
    }

    static View popupView() {
        // Reads the latest popup window shown anywhere in the application. It finds the intended
        // menu only when called right after the click that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** In the circle, keeps the post with this text as a favorite: its reply popup, "more", "favorite". */
    static void favorite(ListView list, String text) throws Exception {
        // setSelection brings the row into view, and idling the main looper lays it out.
        // getChildAt then needs the position relative to the first visible row; for example,
        // position 5 with first visible 3 gives child 2.
        int at = texts(list).indexOf(text);
        list.setSelection(at);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        row.findViewById(R.id.comment_btn).performClick();
        // Each popupView call reads the newest popup, so this call gets the menu that
        // more_container just opened.
        popupView().findViewById(R.id.more_container).performClick();
        popupView().findViewById(R.id.fav_option).performClick();
    }

    /** Opens one of the "me" tab's lists; returns its list once it shows these texts. */
    static ListView open(Activity me, int entry, final List<String> expected) throws Exception {
        // Clears earlier starts so that nextStarted returns the screen this click opens.
        AppCenterPage.forgetStarted(me);
        me.findViewById(entry).performClick();
        Intent started = AppCenterPage.nextStarted(me);
        // The started screen's class is loaded by name from the Intent. This lets one helper build
        // any of the lists, whatever activity shows it.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        final ListView list = listIn(screen.getWindow().getDecorView());
        StandIns.waitFor(() -> texts(list).containsAll(expected), 20000);
        return list;
    }

    /** Another user shares a file and sends it into a new chat with these users; returns the chat's id. */
    private static int fileFrom(String login, String userIds, String name, byte[] data) {
        // The file is uploaded as the sender and a conversation with the given user ids is
        // created. A file message pointing at the uploaded file's id is then posted in that
        // conversation.
        int file = JSON.parseObject(StandIns.kit().shareFileAs(login, name, "application/pdf", data)).getIntValue("file_id");
        int chat = JSON.parseObject(StandIns.kit().callAs(login, "POST", "/api/v1/conversations", "user_ids", userIds))
                .getIntValue("conversation_id");
        StandIns.kit().callAs(login, "POST", "/api/v1/conversations/" + chat + "/messages",
                "message_type", "file", "attachment", "uploaded_file:" + file);
        return chat;
    }

    /**
     * Favorites from the circle, my own posts, my files, and the files I downloaded (a chat file
     * downloaded on this phone; none of my uploaded ones) are each listed from the "me" tab.
     */
    @Test
    public void favoritesFromTheCircleAndMyOwnPostsAreListedUnderMe() throws Exception {
        StandIns.start();
        AppCenterPage.sdCard();
        // System.nanoTime makes every name unique, so files and posts left by earlier runs cannot
        // satisfy the checks.
        final String uploaded = "渠道政策" + System.nanoTime() + ".pdf", received = "报价单" + System.nanoTime() + ".pdf";
        // Uploaded by the signed-in user, so this file belongs under uploads and never under
        // downloads.
        StandIns.kit().shareFileAs("zhangsan", uploaded, "application/pdf", "%PDF-1.4 policy".getBytes("UTF-8"));
        final int chat = fileFrom("lisi", "1001", received, "%PDF-1.4 quote".getBytes("UTF-8"));
        final String a = "渠道周会纪要 " + System.nanoTime(), b = "新品价格表 " + System.nanoTime();
        StandIns.kit().callAs("lisi", "POST", "/api/v1/circle/messages", "group_id", "11", "body", a);
        StandIns.kit().callAs("lisi", "POST", "/api/v1/circle/messages", "group_id", "11", "body", b);
        final String mine = "我的拜访总结 " + System.nanoTime();
        StandIns.kit().callAs("zhangsan", "POST", "/api/v1/circle/messages", "group_id", "11", "body", mine);

        Activity me = SignIn.tabPage("zhangsan", "123456", "me");
        WorkCircleActivity host = Robolectric.buildActivity(WorkCircleActivity.class,
                new Intent().putExtra("groupID", 11)).setup().get();
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        final ListView posts = (ListView) circle.findViewById(R.id.mx_kcircle_list);
        // Both posts must be loaded before favorite runs, because favorite looks rows up by their
        // text.
        StandIns.waitFor(() -> texts(posts).contains(a) && texts(posts).contains(b), 20000);
        favorite(posts, a);
        favorite(posts, b);
        // Favoriting finishes on the server after the click, so the test polls the signed-in
        // user's collections until the second post is listed.
        StandIns.waitFor(() -> JSON.parseObject(StandIns.kit().callAs("zhangsan", "GET", "/api/v1/collections"))
                .getJSONArray("items").toJSONString().contains(b), 20000);

        List<String> both = new ArrayList<String>();
        both.add(a);
        both.add(b);
        ListView favorites = open(me, com.dortefen.crm.qudao.R.id.my_setting_collect_txt, both);
        // The favorites list must not contain the user's own post, which was never favorited.
        assertTrue(!texts(favorites).contains(mine));

        List<String> own = new ArrayList<String>();
        own.add(mine);
        ListView messages = open(me, com.dortefen.crm.qudao.R.id.my_setting_message_txt, own);
        // The own-posts list holds this post and at least one more, but not the other user's post.
        assertTrue(texts(messages).size() > 1 && !texts(messages).contains(a));

        // lisi's file in our chat is downloaded on this phone (on mobile data, after asking).
        AppCenterPage.forgetStarted(me);
        // openConversation is called again on each poll until it records a start.
        StandIns.waitFor(() -> {
            MXAPI.getInstance(me).openConversation(chat);
            return shadowOf(me).peekNextStartedActivity() != null;
        }, 20000);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class,
                AppCenterPage.nextStarted(me)).setup().get();
        ListView bubbles = (ListView) conversation.findViewById(R.id.list);
        int at = 0;
        // Scans the chat's rows for the message carrying the received file.
        while (!received.equals(((ConversationMessage) bubbles.getAdapter().getItem(at)).getName())) {
            at++;
        }
        bubbles.getAdapter().getView(at, null, bubbles).findViewById(R.id.file_click_area).performClick();
        // Confirms the dialog shown before the download, then waits until the file exists under
        // the kit's download root.
        AppCenterPage.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File local = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), received);
        StandIns.waitFor(local::isFile, 20000);

        // Downloads list the received file but not the uploaded one, and uploads list the reverse.
        assertFalse(texts(open(me, com.dortefen.crm.qudao.R.id.my_setting_download_txt,
                Collections.singletonList(received))).contains(uploaded));
        assertFalse(texts(open(me, com.dortefen.crm.qudao.R.id.my_setting_upload_txt,
                Collections.singletonList(uploaded))).contains(received));
    }
}

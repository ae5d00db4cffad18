/*
 * Drives the chat tab's conversation list against the kit server. The first test posts a chat
 * message, then checks three things: service accounts fold into one catalog row, a host-defined
 * custom row is added once and sends its clicks to the registered listener, and the catalog screen
 * lists the folded conversations. The second test checks that a refresh broadcast leaves each
 * catalog holding its conversations once. The rows and tap helpers read display names through the
 * list adapter and click rows by adapter position, so every check goes through what the adapter
 * currently holds.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationCatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs on the chat tab of the main screen (MXChatActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** The list shows chats, service accounts folded into their catalog and the host's own rows. */
    @Test
    public void conversationListFoldsCatalogsAndShowsCustomRows() throws Exception {
        StandIns.start();
        String chat = StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations", "user_ids", "1001");
        int chatId = JSON.parseObject(chat).getIntValue("conversation_id");
        StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations/" + chatId + "/messages", "body", "周报发你了");
        final MXChatActivity page = (MXChatActivity) SignIn.tabPage("zhangsan", "123456", "chat");
        final ListView list = (ListView) page.findViewById(R.id.list);
        // The list loads asynchronously, so both rows must appear before continuing; the
        // service-account row is the catalog that the later tap opens.
        StandIns.waitFor(() -> rows(list).contains("服务号") && rows(list).contains("李四"), 20000);

        final List<String> clicked = new ArrayList<String>();
        ChatManager chats = MXUIEngine.getInstance().getChatManager();
        // The listener is set on the shared ChatManager before the custom row exists, so the later
        // tap on that row reaches it and records the row's unique key.
        chats.setCustomConversationClickListener(new ChatManager.CustomConversationClickListener() {
            @Override
            public void onClick(Context context, String key) {
                clicked.add(key);
            }
        });
        CustomConversationCreater reminders = new CustomConversationCreater();
        reminders.setName("渠道提醒");
        reminders.setLastMessage("3 个商机即将释放");
        reminders.setLastMessageTime(System.currentTimeMillis());
        reminders.setNotify(true);
        // An empty unique key gets the error toast and no row. The same object is then sent again
        // with a key, and the frequency check of 1 shows the first attempt added nothing.
        reminders.setUniqueKey("");
        chats.createOrUpdateCustomConversation(page, reminders);
        assertEquals(page.getString(R.string.mx_conversation_custom_creater_error), ShadowToast.getTextOfLatestToast());
        reminders.setUniqueKey("crm_reminders");
        chats.createOrUpdateCustomConversation(page, reminders);
        StandIns.waitFor(() -> rows(list).contains("渠道提醒"), 10000);
        assertEquals(1, Collections.frequency(rows(list), "渠道提醒"));

        tap(list, rows(list).indexOf("渠道提醒"));
        assertEquals("crm_reminders", clicked.get(0));

        // Tapping the folded row starts the catalog screen rather than a chat; that recorded
        // intent is built into a real activity to read the rows it shows.
        tap(list, rows(list).indexOf("服务号"));
        Intent catalog = shadowOf(page).getNextStartedActivity();
        assertEquals(ConversationCatalogActivity.class.getName(), catalog.getComponent().getClassName());
        ConversationCatalogActivity folded = Robolectric.buildActivity(ConversationCatalogActivity.class, catalog).setup().get();
        List<String> inCatalog = rows((ListView) folded.findViewById(R.id.list));
        assertEquals(2, inCatalog.size());
        assertTrue(inCatalog.containsAll(Arrays.asList("渠道通知", "审批助手")));
    }

    /**
     * The list is loaded again on a refresh broadcast; a catalog row still stands for each of its
     * conversations once (the list its delete sends to the server).
     */
    @Test
    public void aRefreshedListKeepsEachCatalogConversationOnce() throws Exception {
        final MXChatActivity page = (MXChatActivity) SignIn.tabPage("zhangsan", "123456", "chat");
        final ListView list = (ListView) page.findViewById(R.id.list);
        StandIns.waitFor(() -> rows(list).contains("服务号"), 20000);
        // settle lets the reload started by the broadcast finish before the list is read again.
        page.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
        StandIns.settle();

        // The row's Conversation carries the category id that ChatManager uses to look up the
        // catalog's conversations; two service accounts listed again by the reload would give 4
        // and fail the check.
        Conversation catalog = (Conversation) list.getAdapter().getItem(rows(list).indexOf("服务号"));
        List<Conversation> folded = MXUIEngine.getInstance().getChatManager().getCatalogConversations(catalog.getCategory_id());
        assertEquals(2, folded.size());
    }

    /**
     * Names come from ConversationListAdapter.getDisplayName, the text a row shows, so assertions
     * match visible names and indexes equal adapter positions.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(ConversationListAdapter.getDisplayName(list.getContext(), (Conversation) list.getAdapter().getItem(i)));
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // indexOf returns -1 for a name not in the list; failing here gives a clear message before
        // getView is asked for that position.
        assertTrue("no such row", position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}

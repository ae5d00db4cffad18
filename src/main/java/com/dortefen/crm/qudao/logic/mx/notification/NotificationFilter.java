package com.dortefen.crm.qudao.logic.mx.notification;

import android.content.Context;

import com.welbefen.kit.api.bean.ChatMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the chat messages announced since the notifications were last cleared, per chat.
 * NotificationHelper records each active message and takes the notification text from getTitle;
 * a revoked message or a dismissal concerns the notifications only when its chat was announced.
 */
public class NotificationFilter {

    private static NotificationFilter instance;

    /** Chat id to the number of messages announced for it, in the order the chats came in. */
    private final Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();

    public static synchronized NotificationFilter getInstance() {
        if (instance == null) {
            instance = new NotificationFilter();
        }
        return instance;
    }

    public synchronized void record(ChatMessage message) {
        Integer count = counts.get(message.getChatID());
        counts.put(message.getChatID(), count == null ? 1 : count + 1);
    }

    /** True when a notification for this chat was announced and not cleared since. */
    public synchronized boolean shouldNotify(int chatID) {
        return counts.containsKey(chatID);
    }

    /**
     * The notification text: one message of one chat, several of one chat, or a summary over
     * several chats. A message that was not recorded reads as a single one.
     */
    public synchronized String getTitle(Context context, ChatMessage message) {
        int total = 0;
        for (int count : counts.values()) {
            total += count;
        }
        if (counts.size() > 1) {
            return counts.size() + "个会话发来" + total + "条新消息";
        }
        if (total > 1) {
            return message.getName() + "发来" + total + "条新消息";
        }
        return message.getName() + "发来一条新消息";
    }

    public synchronized void clear() {
        counts.clear();
    }
}

/*
 * Keeps in-memory message lists for each conversation, for the whole process, keyed by the
 * conversation id turned into a string, behind one lazily created instance. The add methods append
 * or prepend to a conversation's list and create the list on first use. replaceMessage swaps an
 * entry in place, and removeMessage drops the conversation key once its list is empty. Lists are
 * returned live, so a caller that changes one changes the cache. Only removeMessage and the add
 * methods lock the instance; the other methods run without that lock.
 */
package com.welbefen.kit;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationMessageCache {

    private static ConversationMessageCache instance = null;

    /**
     * A key is String.valueOf(conversationId), so conversation 42 is stored under "42"; each list
     * keeps insertion order.
     */
    private Map<String, List<ConversationMessage>> messagesByConversation = null;

    private ConversationMessageCache() {
        messagesByConversation = new HashMap<String, List<ConversationMessage>>();
    }

    public static ConversationMessageCache getInstance() {
        Object lock = ConversationMessageCache.class;
        // Holding the class lock for the null check means the instance is created only once; the
        // inner block re-enters the same lock.
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    instance = new ConversationMessageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Scans the conversation's list in order and returns the first message whose id matches;
     * returns null when the conversation is unknown or holds no such id.
     */
    public ConversationMessage getMessage(int conversationId, int messageId) {
        ConversationMessage msg = null;
        if (messagesByConversation.containsKey(String.valueOf(conversationId))) {
            List<ConversationMessage> messagePOs = messagesByConversation.get(String
                    .valueOf(conversationId));
            for (ConversationMessage po : messagePOs) {
                if (po.getMessage_id() == messageId) {
                    return po;
                }
            }
        }
        return msg;
    }

    public List<ConversationMessage> replaceMessage(ConversationMessage old,
            ConversationMessage msg) {
        List<ConversationMessage> messagePOs = null;
        // When the two messages belong to different conversations nothing is changed, and the old
        // conversation's list, or null, is returned.
        if (old.getConversation_id() != msg.getConversation_id()) {
            messagePOs = messagesByConversation.get(String.valueOf(old.getConversation_id()));
        } else {
            if (messagesByConversation.containsKey(String.valueOf(old.getConversation_id()))) {
                messagePOs = messagesByConversation.get(String.valueOf(old.getConversation_id()));
                int index = -1;
                // The position is found with equals; when old is not in the list, the list stays
                // as it is.
                if (messagePOs.contains(old)) {
                    index = messagePOs.indexOf(old);
                }
                if (index >= 0 && messagePOs.size() >= index) {
                    // Removing and then inserting at the same index keeps the order, so [a, old,
                    // c] becomes [a, msg, c].
                    messagePOs.remove(index);
                    messagePOs.add(index, msg);
                }
            } else {
                // With no list yet for the conversation, msg starts a new one even though old was
                // never stored.
                messagePOs = new ArrayList<ConversationMessage>();
                messagePOs.add(msg);
                messagesByConversation.put(String.valueOf(msg.getConversation_id()), messagePOs);
            }
        }
        return messagePOs;
    }

    public synchronized boolean removeMessage(ConversationMessage po) {
        boolean result;
        if (messagesByConversation.containsKey(String.valueOf(po.getConversation_id()))) {
            List<ConversationMessage> messagePOs = messagesByConversation
                    .get(String.valueOf(po.getConversation_id()));
            result = messagePOs.remove(po);
            // Dropping an emptied list keeps containsKey false for conversations with no messages,
            // so the next add builds a fresh list.
            if (messagePOs.isEmpty()) {
                messagesByConversation.remove(String.valueOf(po.getConversation_id()));
            }
        } else {
            result = false;
        }
        return result;
    }

    public void clear() {
        messagesByConversation.clear();
    }

    public synchronized List<ConversationMessage> addMessage(ConversationMessage msg) {
        List<ConversationMessage> messagePOs = null;
        if (messagesByConversation.containsKey(String.valueOf(msg.getConversation_id()))) {
            messagePOs = messagesByConversation.get(String.valueOf(msg.getConversation_id()));
            // The duplicate check is a linear equals scan; an equal message is skipped and the
            // existing list is returned unchanged.
            if (!messagePOs.contains(msg)) {
                messagePOs.add(msg);
            }
        } else {
            messagePOs = new ArrayList<ConversationMessage>();
            messagePOs.add(msg);
            messagesByConversation.put(String.valueOf(msg.getConversation_id()), messagePOs);
        }
        return messagePOs;
    }

    public synchronized List<ConversationMessage> addMessageFirst(ConversationMessage msg) {
        List<ConversationMessage> messagePOs = null;
        if (messagesByConversation.containsKey(String.valueOf(msg.getConversation_id()))) {
            messagePOs = messagesByConversation.get(String.valueOf(msg.getConversation_id()));
            if (!messagePOs.contains(msg)) {
                // Index 0 puts msg before every existing entry.
                messagePOs.add(0, msg);
            }
        } else {
            messagePOs = new ArrayList<ConversationMessage>();
            messagePOs.add(msg);
            messagesByConversation.put(String.valueOf(msg.getConversation_id()), messagePOs);
        }
        return messagePOs;
    }

    public synchronized List<ConversationMessage> addMessages(List<ConversationMessage> msgs) {
        String key;
        List<ConversationMessage> messagePOs = null;
        if (msgs != null && !msgs.isEmpty()) {
            // The whole batch is filed under the first message's conversation, and its items are
            // not checked for duplicates; null or empty input changes nothing and returns null.
            key = String.valueOf(msgs.get(0).getConversation_id());
            if (messagesByConversation.containsKey(key)) {
                messagePOs = messagesByConversation.get(key);
                messagePOs.addAll(msgs);
            } else {
                messagePOs = new ArrayList<ConversationMessage>();
                messagePOs.addAll(msgs);
                messagesByConversation.put(key, messagePOs);
            }
        }
        return messagePOs;
    }

    public synchronized List<ConversationMessage> addMessagesFirst(List<ConversationMessage> msgs) {
        String key;
        List<ConversationMessage> messagePOs = null;
        if (msgs != null && !msgs.isEmpty()) {
            key = String.valueOf(msgs.get(0).getConversation_id());
            if (messagesByConversation.containsKey(key)) {
                messagePOs = messagesByConversation.get(key);
                // The batch keeps its own order at the front, so existing [c, d] plus batch [a, b]
                // gives [a, b, c, d].
                messagePOs.addAll(0, msgs);
            } else {
                messagePOs = new ArrayList<ConversationMessage>();
                messagePOs.addAll(msgs);
                messagesByConversation.put(key, messagePOs);
            }
        }
        return messagePOs;
    }

    public void removeConversation(int conversationId) {
        List<ConversationMessage> messagePOs = messagesByConversation.remove(String
                .valueOf(conversationId));
        // Clearing the removed list also empties it for any caller still holding the list returned
        // by an earlier call.
        if (messagePOs != null && !messagePOs.isEmpty()) {
            messagePOs.clear();
        }
    }

    /**
     * Returns the live list, or null when the conversation has no entry.
     */
    public List<ConversationMessage> getMessages(int conversationId) {
        return messagesByConversation.get(String.valueOf(conversationId));
    }
}

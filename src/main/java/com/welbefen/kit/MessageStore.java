package com.welbefen.kit;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, for this process, which messages were revoked, keyed by user and message id. The
 * revoke menu and the push handler mark a message here after the database and the message cache
 * have been updated.
 */
public class MessageStore {

    private static final MessageStore INSTANCE = new MessageStore();

    private final Set<String> revoked = new HashSet<String>();

    public static MessageStore getInstance() {
        return INSTANCE;
    }

    public synchronized void markRevoked(int messageId, int currentUserId) {
        revoked.add(currentUserId + ":" + messageId);
    }
}

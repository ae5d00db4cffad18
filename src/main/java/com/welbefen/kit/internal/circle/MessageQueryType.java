package com.welbefen.kit.internal.circle;

/**
 * Which circle messages a message list shows.
 */
public final class MessageQueryType {

    /** The messages a given user posted, as the viewer may see them. */
    public static final int MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST = 1;

    /** The messages the current user posted. */
    public static final int MESSAGE_QUERY_TYPE_MYSELF = 2;

    /** The messages the current user bookmarked. */
    public static final int MESSAGE_QUERY_TYPE_MY_STORE = 3;

    private MessageQueryType() {
    }
}

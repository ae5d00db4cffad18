package com.welbefen.kit;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * What a circle message row asks of the screen that lists it.
 */
public interface CircleCallback {

    /** The message (a MessagePO) changed locally: redraw it. */
    void messageDataChange(Object data);

    /** The user asked to delete the message (a post or one of its replies). */
    void messageRemoved(MessagePO message);

    /** The user opened the message's option menu (favourite, topics). */
    void messageMoreOption(MessagePO message);

    /** The user asked to share the message to a chat or the circle. */
    void messageShare(MessagePO message);
}

package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.BaseMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder used to display the system message.
 *
 */
public abstract class SystemMessageViewHolder extends BaseMessageViewHolder {
    /**
     * The subclass MUST implement this method.
     *
     * @param context the context
     * @param position position of the message to show
     * @param conversationMessages the messages of the conversation
     */
    public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);
}

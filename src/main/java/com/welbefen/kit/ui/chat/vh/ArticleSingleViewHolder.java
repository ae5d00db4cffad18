package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.BaseMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;

import java.util.List;

/**
 * It is a view holder used to show single article message.
 *
 */
public abstract class ArticleSingleViewHolder extends BaseMessageViewHolder {
    /**
     * The article itself travels as the message obj. The event is posted to the handler queue
     * rather than handled inline. It is dropped silently when no handler is attached.
     */
    protected void handleDetailEvent(ConversationMessageArticle conversationMessageArticle) {
        if (viewEventHandler != null) {
            // event 2: open article detail
            Message message = viewEventHandler.obtainMessage(2, conversationMessageArticle);
            viewEventHandler.sendMessage(message);
        }
    }
    /**
     * Subclass must implement this method.
     */
    public abstract void init(Context context, int position, List<com.welbefen.kit.internal.common.bean.im.ConversationMessage> conversationMessages);
}

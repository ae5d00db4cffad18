package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.BaseMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;

import java.util.List;

/**
 * It is a view holder used to show a notification (an article shown as a notice row).
 *
 */
public abstract class NotificationMessageViewHolder extends BaseMessageViewHolder {
    /**
     * Same event as the article holders: the article travels as the message obj.
     */
    protected void handleDetailEvent(ConversationMessageArticle conversationMessageArticle) {
        if (viewEventHandler != null) {
            // event 2: open article detail
            Message message = viewEventHandler.obtainMessage(2, conversationMessageArticle);
            viewEventHandler.sendMessage(message);
        }
    }

    /**
     * Subclass must implement this method. The row whose message id equals highlightId is marked
     * as new.
     */
    public abstract void init(Context context, int highlightId, int position, List<ConversationMessage> conversationMessages);

    /**
     * Subclass must implement this method.
     */
    public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);
}

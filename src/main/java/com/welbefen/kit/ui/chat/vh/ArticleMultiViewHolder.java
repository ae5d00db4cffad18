package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.BaseMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;

import java.util.List;

/**
 * It is a view holder used to show a message carrying several articles.
 *
 */
public abstract class ArticleMultiViewHolder extends BaseMessageViewHolder {
    /**
     * Same event as the single-article holder: the tapped article travels as the message obj.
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
    public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);
}

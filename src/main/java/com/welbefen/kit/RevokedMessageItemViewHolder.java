/*
 * Binds a revoked message as a row from the system-message item layout that shows only the body
 * text and the time label. createCurrentView must run before init, which uses the two cached text
 * views.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;

import java.util.List;

public final class RevokedMessageItemViewHolder extends RevokedMessageViewHolder {
    private TextView timeView = null;
    private TextView messageTextView = null;

    @Override
    public View createCurrentView(Context context) {
        View currentView = null;

        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_system, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        messageTextView = (TextView) currentView.findViewById(R.id.message_text);

        return currentView;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> message_list) {

        final ConversationMessage message = message_list.get(position);
        // No sender, avatar or long-press handling here; the body text is shown as stored.
        messageTextView.setText(message.getBody_text());

        displayMessageTime(timeView, position, message_list);
    }
}

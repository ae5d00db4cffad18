/*
 * Binds a system notice to a chat row: createCurrentView inflates the layout and keeps its time
 * and text views, which init then fills from the message at the given position.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;

import java.util.List;

public final class SystemMessageItemHolder extends SystemMessageViewHolder {
    private TextView timeView = null;
    private TextView messageText = null;

    @Override
    public View createCurrentView(Context context) {
        View currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_system, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        messageText = (TextView) currentView.findViewById(R.id.message_text);
        return currentView;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages) {
        ConversationMessage message = messages.get(position);
        // Only the body text is shown; unlike the sent-message rows there is no avatar, click
        // handler or send state.
        messageText.setText(message.getBody_text());
        displayMessageTime(timeView, position, messages);
    }
}

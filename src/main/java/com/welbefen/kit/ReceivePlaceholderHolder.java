/*
 * Supplies a received-side chat row that inflates one fixed placeholder layout and binds no
 * message data to it.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;

import java.util.List;

public final class ReceivePlaceholderHolder extends ReceivePluginViewHolder {
    private View currentView = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_placeholder, null);
        return currentView;
    }

    /**
     * Does nothing, so the row looks the same whatever position or message list is passed.
     */
    @Override
    public void init(Context context, int position, List<ConversationMessage> messages) {

    }
}

/*
 * Binds one received text message. createCurrentView inflates the incoming-text layout and keeps
 * its child views, and init, which must come after it, fills in sender, text and time for one list
 * position.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;

import java.util.List;

public final class ReceiveTextMessageViewHolder extends ReceiveTextViewHolder {

    private View currentView = null;
    private TextView timeView = null;
    private SpannableTextView messageTextView = null;
    private ImageView avatarView = null;
    private TextView senderNameView = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_from, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        messageTextView = (SpannableTextView) currentView.findViewById(R.id.message_text);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        senderNameView = (TextView) currentView.findViewById(R.id.sender_name);

        return currentView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> message_list) {

        final ConversationMessage message = message_list.get(position);
        // Defaults are restored before the person lookup, so a reused row shows no earlier
        // sender's avatar, name or long-press action when the lookup fails or the name is empty.
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        avatarView.setOnLongClickListener(null);
        senderNameView.setText("");
        final CachePerson person = PersonCache.getInstance().getPersonByKey(context, message.getSender_id());
        if (person != null) {
            displayUserAvatar(avatarView, person.getAvatar_url(), position);
            final String userName = person.getName();
            if (userName != null && !"".equals(userName)) {
                avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleAtEvent(userName);
                    }
                });
                displayUserName(senderNameView, userName);
            }
        }
        String message_text = message.getBody_text();
        // Text for which StringUtils.containsLink is true is set as it is; all other text passes
        // through StringUtils.convertNewlinesToHtml before it reaches the SpannableTextView.
        if (StringUtils.containsLink(message_text)) {
            messageTextView.setText(message_text);
        } else {
            messageTextView.setText(StringUtils.convertNewlinesToHtml(message_text));
        }
        // Long press on the text bubble asks to delete the message at this position.
        messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleDeleteEvent(position);
            }
        });

        // displayMessageTime receives the whole list along with the position, not just this
        // message.
        displayMessageTime(timeView, position, message_list);
    }

}

/*
 * Renders one sent text message as a chat row in SpannableTextView. createCurrentView inflates the
 * text layout and caches its views. init fills them for messages.get(position), and the way the
 * text is prepared depends on the send state. Resend from the retry icon and delete by long-press
 * go to the inherited handlers.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;

import java.util.List;

/**
 * 文本消息 Holder
 */
public final class TextMessageViewHolder extends SendTextViewHolder {

	private View currentView = null;
	private TextView timeView = null;
	private SpannableTextView textView = null;
	private ImageView avatarView = null;
	private ImageView stateView = null;
	private ProgressBar uploadProgressBar = null;

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(
				R.layout.mx_conversation_message_item_to, null);
		timeView = (TextView) currentView.findViewById(R.id.message_time);
		textView = (SpannableTextView) currentView
				.findViewById(R.id.message_text);
		avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
		stateView = (ImageView) currentView.findViewById(R.id.message_state);
		uploadProgressBar = (ProgressBar) currentView
				.findViewById(R.id.uploading_pb);

		return currentView;
	}

	@Override
	public void init(final Context context, final int position,
			final List<ConversationMessage> messages) {

		// A null or empty list returns before any view is touched, leaving the row as it was.
		if (messages == null || messages.isEmpty()) {
			return;
		}

		final ConversationMessage message = messages.get(position);

		avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
		displayUserAvatar(avatarView, DataCache.getInstance().getCurrentUser()
				.getCurrentIdentity().getAvatar_url(),position);

		// 0: sent, 1: sending, 2: send failed
		switch (message.getMessageSendState()) {
		case 0:
		{
			String text = message.getBody_text();

			// For a sent message, text containing a link is shown as is. Other text has its
			// newlines converted to HTML by StringUtils.convertNewlinesToHtml.
			if (StringUtils.containsLink(text)) {
				textView.setText(text);
			} else {
				textView.setText(StringUtils.convertNewlinesToHtml(text));
			}

			uploadProgressBar.setVisibility(View.GONE);
			stateView.setVisibility(View.GONE);
			break;
		}

		case 1:

			// Messages that are sending or failed show their text passed through escapeHtml rather
			// than the link or newline handling used for sent text.
			textView.setText(StringUtils.escapeHtml(message.getBody_text()));
			uploadProgressBar.setVisibility(View.VISIBLE);
			stateView.setVisibility(View.GONE);
			break;

		case 2:

			textView.setText(StringUtils.escapeHtml(message.getBody_text()));
			uploadProgressBar.setVisibility(View.GONE);
			stateView.setVisibility(View.VISIBLE);

			stateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The retry icon calls handleResendEvent directly, without resetting or
					// persisting the send state.
					handleResendEvent(position);
				}
			});

			break;
		}

		// The long-press sits on the text view itself, so pressing the bubble text triggers
		// delete.
		textView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				return handleDeleteEvent(position);
			}
		});

		displayMessageTime(timeView, position, messages);
	}
}

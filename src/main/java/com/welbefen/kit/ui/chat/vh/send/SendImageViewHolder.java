package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.ResendableMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing an image message sent by the current user.
 * 
 */
public abstract class SendImageViewHolder extends ResendableMessageViewHolder {
	/**
	 * The whole message is passed as obj, as on the receive side.
	 */
	protected void handleImageDetailEvent(ConversationMessage conversationMessage) {
		if (viewEventHandler != null) {
			// event 3: open image detail
			Message message = viewEventHandler.obtainMessage(3, conversationMessage);
			viewEventHandler.sendMessage(message);
		}
	}

	protected void handleImageLoadedEvent() {
		if (viewEventHandler != null) {
			// event 99: item content loaded
			viewEventHandler.sendEmptyMessage(99);
		}
	}

	/**
	 * Subclass must implement this method.
	 */
	public abstract void init(Context context, int position,
							  List<ConversationMessage> conversationMessages);
}

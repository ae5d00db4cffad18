package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.OwnMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a other send image message.
 * 
 */
public abstract class ReceiveImageViewHolder extends OwnMessageViewHolder {
	/**
	 * The whole message is passed as obj. The share-link and video events pass only the position
	 * as a String.
	 */
	protected void handleImageDetailEvent(ConversationMessage conversationMessage) {
		if (viewEventHandler != null) {
			// event 3: open image detail
			Message message = viewEventHandler.obtainMessage(3, conversationMessage);
			viewEventHandler.sendMessage(message);
		}
	}

	/**
	 * Event 99 carries no payload. It is a no-op when no handler is attached.
	 */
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

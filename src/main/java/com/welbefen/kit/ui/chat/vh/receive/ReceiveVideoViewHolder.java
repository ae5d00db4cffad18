package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.OwnMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a other send video message.
 * 
 */
public abstract class ReceiveVideoViewHolder extends OwnMessageViewHolder {
	/**
	 * Uses the same String-position convention as the share-link event: position 12 arrives as
	 * "12".
	 */
	protected void handleVideoStartEvent(int position) {
		if (viewEventHandler != null) {
			// event 4: start video
			Message message = viewEventHandler.obtainMessage(4, position + "");
			viewEventHandler.sendMessage(message);
		}
	}

	/**
	 * Sends the same event 99 used by the image holder's load notification.
	 */
	protected void handleThumbnailLoadedEvent() {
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

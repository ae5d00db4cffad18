package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.ResendableMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a video message sent by the current user.
 * 
 */
public abstract class SendVideoViewHolder extends ResendableMessageViewHolder {
	protected void handleVideoStartEvent(int position) {
		if (viewEventHandler != null) {
			// event 4: start video
			Message message = viewEventHandler.obtainMessage(4, position + "");
			viewEventHandler.sendMessage(message);
		}
	}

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

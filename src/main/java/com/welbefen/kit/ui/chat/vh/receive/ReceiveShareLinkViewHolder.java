package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.OwnMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a other send shareLink message.
 * 
 */
public abstract class ReceiveShareLinkViewHolder extends OwnMessageViewHolder {
	/**
	 * The position is sent as a decimal String in obj, so 5 arrives as "5" and the receiver must
	 * parse it back. Nothing is sent when no handler is attached.
	 */
	protected void handleShareLinkEvent(int position) {
		if (viewEventHandler != null) {
			// event 9: open share link
			Message message = viewEventHandler.obtainMessage(9, position + "");
			viewEventHandler.sendMessage(message);
		}
	}
	/**
	 * Subclass must implement this method.
	 */
	public abstract void init(Context context, int position,
							  List<ConversationMessage> conversationMessages);
}

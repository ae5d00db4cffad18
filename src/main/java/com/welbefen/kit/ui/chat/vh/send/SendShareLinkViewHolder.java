package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.ResendableMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a shareLink message sent by the current user.
 * 
 */
public abstract class SendShareLinkViewHolder extends ResendableMessageViewHolder {
	/**
	 * The position is sent as a decimal String in obj, as on the receive side.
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

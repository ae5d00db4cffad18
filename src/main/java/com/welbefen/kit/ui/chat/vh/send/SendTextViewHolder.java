package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.ResendableMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a text message sent by the current user.
 * 
 */
public abstract class SendTextViewHolder extends ResendableMessageViewHolder {

	/**
	 * Subclass must implement this method.
	 */
	public abstract void init(Context context, int position,
							  List<ConversationMessage> conversationMessages);
}

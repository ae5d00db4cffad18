package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.OwnMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a other send plugin message.
 * 
 */
public abstract class ReceivePluginViewHolder extends OwnMessageViewHolder {
	/**
	 * Subclass must implement this method.
	 */
	public abstract void init(Context context, int position,
							  List<ConversationMessage> conversationMessages);
}

package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.OwnMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.util.List;

/**
 * It is a view holder representing a other send voice message.
 * 
 */
public abstract class ReceiveVoiceViewHolder extends OwnMessageViewHolder {
	/**
	 * Null until setPlayVoiceEngine is called. The engine is supplied from outside, never created
	 * here, so subclasses must check for null before use.
	 */
	protected PlayVoiceEngine playVoiceEngine = null;

	public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {
		this.playVoiceEngine = playVoiceEngine;
	}

	/**
	 * Subclass must implement this method.
	 */
	public abstract void init(Context context, int position,
							  List<ConversationMessage> conversationMessages);
}

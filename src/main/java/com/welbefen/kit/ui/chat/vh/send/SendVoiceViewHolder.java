package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ResendableMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder representing a voice message sent by the current user.
 * 
 */
public abstract class SendVoiceViewHolder extends ResendableMessageViewHolder {
	/**
	 * Null until setPlayVoiceEngine is called; the engine is shared by all voice rows of the list.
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

package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.BaseMessageViewHolder;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It is a view holder used to show revoked message.
 *
 */
public abstract class RevokedMessageViewHolder extends BaseMessageViewHolder {
    /**
     * Subclass must implement this method.
     */
    public abstract void init(Context context, int position, List<com.welbefen.kit.internal.common.bean.im.ConversationMessage> conversationMessages);
}

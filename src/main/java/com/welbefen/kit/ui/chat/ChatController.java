package com.welbefen.kit.ui.chat;

/**
 * Handed to the host's ChatStatesChangeListener.onInitHeaderView together with the open chat, so a
 * host header can act on the conversation screen. The conversation screen implements it.
 */
public interface ChatController {
}

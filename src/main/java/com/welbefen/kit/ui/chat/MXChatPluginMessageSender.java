package com.welbefen.kit.ui.chat;

import java.util.List;

/**
 * Handed to MXChatPlugin.createPluginMessage by the open conversation; sends what the plugin
 * made into that conversation, one message per entry, in order.
 */
public interface MXChatPluginMessageSender {
    void sendMultiMessage(List<MXChatPluginMessge> messages);
}

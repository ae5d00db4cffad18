package com.welbefen.kit.ui.chat;

/**
 * One message a chat plugin wants sent: the plugin's own content (often JSON) and the key of the
 * plugin that renders it. It goes out as a plugin_message whose body is
 * {"key": key, "data": content}.
 */
public class MXChatPluginMessge {
    private final String content;
    private final String key;

    public MXChatPluginMessge(String content, String key) {
        this.content = content;
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }
}

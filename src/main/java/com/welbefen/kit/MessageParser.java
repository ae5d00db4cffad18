package com.welbefen.kit;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;

/**
 * Reads message-related objects from server JSON.
 */
public class MessageParser {

    /**
     * An OCU category {id, name, avatar_url, notify}; notify is on unless the server says false.
     * Null for null JSON.
     */
    public ConversationCatalog parseCatalog(JSONObject json) {
        if (json == null) {
            return null;
        }
        ConversationCatalog catalog = new ConversationCatalog();
        catalog.setId(json.getIntValue("id"));
        catalog.setName(json.getString("name"));
        catalog.setAvatar_url(json.getString("avatar_url"));
        catalog.setNotify(!json.containsKey("notify") || json.getBooleanValue("notify"));
        return catalog;
    }
}

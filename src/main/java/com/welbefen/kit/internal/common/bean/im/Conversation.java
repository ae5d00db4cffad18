/*
 * Models one conversation of the current user as a serializable bean whose fields mirror stored
 * columns; flag-like values are held as text and read through boolean helpers that each test for
 * one exact string. The structured parts are derived on demand: convertGraphInfo parses graph_json
 * into the transient graph, and convertInterlocutor_user_name resolves member ids through
 * PersonCache into a display string that it also stores. Neither runs by itself, so getGraph stays
 * null and interlocutor_user_name keeps its old value until the matching convert call, and the
 * graph must be parsed again after deserialization.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.content.Context;
import com.alibaba.fastjson.JSON;
import com.welbefen.kit.PersonCache;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import java.io.Serializable;

/**
 * A conversation of one user (a row of DBStoreHelper's conversation table). Flags are kept as
 * the "true"/"false" text the table stores; isXxx() reads them.
 */
public class Conversation implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int conversation_id;
    private String conversation_name;
    private int creator_id;
    private int current_user_id;
    private int feed_id;
    // comma-separated person ids of the members
    private String interlocutor_user_ids;
    // member names, filled by convertInterlocutor_user_name
    private String interlocutor_user_name;
    private int last_msg_id;
    private String last_msg_system;
    private int last_msg_sender_id;
    private String last_msg_type;
    private String last_msg_text;
    private int last_msg_att_id;
    private String last_msg_att_catalog;
    private String last_msg_att_title;
    private String last_msg_article_title;
    private int last_msg_state;
    private int ocu_id;
    // milliseconds, as text
    private String update_at;
    private int msg_count;
    private int unread_messages_count;
    private String multi_user;
    // "catalog_conversation", "custom_conversation" or the server's type
    private String type;
    private String web_url;
    private String api_url;
    // time the conversation was put on top; empty when it is not on top
    private String top_at;
    private int display_order;
    private String draft;
    private String draftText;
    private String graph_id;
    private String graph_json;
    private String notify;
    private String avatar_url;
    private int state;
    private String category_id;
    /**
     * Built up by addVip, which appends with a bare comma and compares whole entries; null or
     * empty means no VIPs.
     */
    private String vip_ids;
    // "asc" or "DESC"
    private String message_order;
    private String custom_key;
    private boolean someoneAtMe;
    /**
     * Has no setter and is filled only by convertGraphInfo; being transient, Java serialization
     * drops it, so a deserialized copy returns null from getGraph until convertGraphInfo runs
     * again.
     */
    private transient ConversationGraph graph;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getConversation_name() {
        return conversation_name;
    }

    public void setConversation_name(String conversation_name) {
        this.conversation_name = conversation_name;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    public String getInterlocutor_user_name() {
        return interlocutor_user_name;
    }

    public void setInterlocutor_user_name(String interlocutor_user_name) {
        this.interlocutor_user_name = interlocutor_user_name;
    }

    public int getLast_msg_id() {
        return last_msg_id;
    }

    public void setLast_msg_id(int last_msg_id) {
        this.last_msg_id = last_msg_id;
    }

    public String getLast_msg_system() {
        return last_msg_system;
    }

    public void setLast_msg_system(String last_msg_system) {
        this.last_msg_system = last_msg_system;
    }

    public int getLast_msg_sender_id() {
        return last_msg_sender_id;
    }

    public void setLast_msg_sender_id(int last_msg_sender_id) {
        this.last_msg_sender_id = last_msg_sender_id;
    }

    public String getLast_msg_type() {
        return last_msg_type;
    }

    public void setLast_msg_type(String last_msg_type) {
        this.last_msg_type = last_msg_type;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public int getLast_msg_att_id() {
        return last_msg_att_id;
    }

    public void setLast_msg_att_id(int last_msg_att_id) {
        this.last_msg_att_id = last_msg_att_id;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public String getLast_msg_att_title() {
        return last_msg_att_title;
    }

    public void setLast_msg_att_title(String last_msg_att_title) {
        this.last_msg_att_title = last_msg_att_title;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public int getLast_msg_state() {
        return last_msg_state;
    }

    public void setLast_msg_state(int last_msg_state) {
        this.last_msg_state = last_msg_state;
    }

    public int getOcu_id() {
        return ocu_id;
    }

    public void setOcu_id(int ocu_id) {
        this.ocu_id = ocu_id;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public String getMulti_user() {
        return multi_user;
    }

    public void setMulti_user(String multi_user) {
        this.multi_user = multi_user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getTop_at() {
        return top_at;
    }

    public void setTop_at(String top_at) {
        this.top_at = top_at;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public String getGraph_id() {
        return graph_id;
    }

    public void setGraph_id(String graph_id) {
        this.graph_id = graph_id;
    }

    public String getGraph_json() {
        return graph_json;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVip_ids() {
        return vip_ids;
    }

    public void setVip_ids(String vip_ids) {
        this.vip_ids = vip_ids;
    }

    public String getMessage_order() {
        return message_order;
    }

    public void setMessage_order(String message_order) {
        this.message_order = message_order;
    }

    public String getCustom_key() {
        return custom_key;
    }

    public void setCustom_key(String custom_key) {
        this.custom_key = custom_key;
    }

    public boolean isSomeoneAtMe() {
        return someoneAtMe;
    }

    public void setSomeoneAtMe(boolean someoneAtMe) {
        this.someoneAtMe = someoneAtMe;
    }

    public ConversationGraph getGraph() {
        return graph;
    }

    public boolean isMultiUser() {
        // Only the exact text "true" counts, so "TRUE", "1" or null all make the conversation
        // single-user.
        return "true".equals(multi_user);
    }

    public boolean isDraft() {
        // Same exact "true" match as isMultiUser; any other draft value reads as no draft.
        return "true".equals(draft);
    }

    /** Notification is on unless the flag says "false". */
    public boolean isNotify() {
        // Null counts as on: a row with no stored notify value reports true, and only the
        // lower-case text "false" turns it off.
        return !"false".equals(notify);
    }

    public boolean isTop() {
        // A top_at of null, "" or the literal text "null" means not on top; any other text, even
        // "0", counts as on top.
        return top_at != null && !"".equals(top_at) && !"null".equals(top_at);
    }

    public boolean isOCUConversation() {
        // Uses ocu_id alone, so a row with ocu_id 0 or below is never an OCU conversation,
        // whatever its type.
        return ocu_id > 0;
    }

    /** Adds a person id to the comma-separated VIP ids, unless it is there already. */
    public void addVip(String personId) {
        // An empty list takes the id as its only entry, giving for example "42" with no leading
        // comma.
        if (vip_ids == null || "".equals(vip_ids)) {
            vip_ids = personId;
            return;
        }
        // Compares whole entries, so adding "4" to "14,42" appends it as "14,42,4", while adding
        // "42" leaves the list unchanged; entries are not trimmed, so " 42" does not match "42".
        for (String id : vip_ids.split(",")) {
            if (id.equals(personId)) {
                return;
            }
        }
        // String concatenation turns a null personId into the text "null" here, while on an empty
        // list a null personId sets vip_ids to null.
        vip_ids = vip_ids + "," + personId;
    }

    /** Parses graph_json into the graph; an empty or unreadable graph_json leaves it null. */
    public void convertGraphInfo() {
        // Cleared first, so an empty or failed parse never leaves behind a graph from an older
        // graph_json.
        graph = null;
        if (graph_json != null && !"".equals(graph_json)) {
            try {
                // fastjson fills ConversationGraph through its setters by key name; keys with no
                // matching property are not copied, and absent ones stay null.
                graph = JSON.parseObject(graph_json, ConversationGraph.class);
            } catch (Exception e) {
                // Every parse failure is swallowed, so a null graph can mean either no graph_json
                // or unreadable JSON.
                graph = null;
            }
        }
    }

    /**
     * Builds the member names from interlocutor_user_ids with the persons PersonCache knows
     * (the current user is left out unless alone), stores them in interlocutor_user_name and
     * returns them, joined by "、".
     */
    public String convertInterlocutor_user_name(Context context) {
        StringBuilder names = new StringBuilder();
        // A null id list yields the empty string, which is stored and returned instead of null.
        if (interlocutor_user_ids != null) {
            // Splitting "3,,7" gives an empty middle entry that is skipped below, and spaces
            // around each id are trimmed.
            String[] ids = interlocutor_user_ids.split(",");
            for (String idText : ids) {
                idText = idText.trim();
                if ("".equals(idText)) {
                    continue;
                }
                // ids.length counts raw entries, empty ones included: "5,8" with current user 5
                // yields only 8's name, "5" alone keeps the user's own name, and ",5" splits into
                // two entries, so 5 is skipped and the result is empty.
                if (ids.length > 1 && idText.equals(String.valueOf(current_user_id))) {
                    continue;
                }
                // Looked up by the id text; an id PersonCache does not know, or a person without a
                // name, is skipped silently and leaves no placeholder.
                CachePerson person = PersonCache.getInstance().getPersonByKey(context, idText);
                if (person == null || person.getName() == null) {
                    continue;
                }
                // The separator goes before every name but the first, so persons named A and B
                // give "A、B" with no trailing mark.
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(person.getName());
            }
        }
        // Stored even when empty, overwriting any names from an earlier call.
        interlocutor_user_name = names.toString();
        return interlocutor_user_name;
    }
}

/*
 * Stand-in for the messaging kit server's chat service: conversations (create, rename, members,
 * VIPs, settings, delete), messages (send, revoke, sync since a message id), service-account
 * owners, chunked file uploads and a conversation's QR code image, kept in memory. Conversations and messages travel as JSON
 * objects keyed like the kit's Conversation / ConversationMessage beans; message times are epoch
 * milliseconds. Every change is pushed to the members it concerns.
 */
package stubs.kit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.kit.KitServer.ApiException;
import stubs.kit.KitServer.Req;
import stubs.kit.KitStore.User;

final class KitChat {

    private static final String V1 = "/api/v1";
    private static final int SYNC_LIMIT = 500;

    static final class Conv {
        /** ocu: the service account's person id in a service-account conversation, else 0. */
        int id, creator, ocu;
        String name, graph;
        boolean multi;
        long updated;
        final Set<Integer> members = new LinkedHashSet<Integer>();
        final Set<Integer> vips = new LinkedHashSet<Integer>();
        /** Members who deleted the conversation; a new message brings it back. */
        final Set<Integer> hidden = new HashSet<Integer>();
        /** Per member: notify, add_to_contact. */
        final Map<Integer, JSONObject> settings = new HashMap<Integer, JSONObject>();
    }

    /** A file being uploaded in chunks, by Session-ID. */
    private static final class Part {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        long total;
    }

    private final KitServer server;
    private final KitStore store;
    private final KitApi api;
    private final Map<Integer, Conv> convs = new LinkedHashMap<Integer, Conv>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final Map<Integer, JSONObject> files = new HashMap<Integer, JSONObject>();
    private final Map<String, Part> parts = new HashMap<String, Part>();
    private int nextMessageId = 1;

    KitChat(KitServer server, KitStore store, KitApi api) {
        this.server = server;
        this.store = store;
        this.api = api;
        for (JSONObject o : store.ocus) {
            if (o.getString("welcome") != null) {
                for (User u : store.users.values()) {
                    welcome(o, u);
                }
            }
        }
    }

    /** A service account the user follows opens its conversation with its welcome message. */
    private void welcome(JSONObject ocu, User u) {
        Conv c = new Conv();
        c.id = store.newId();
        c.creator = ocu.getIntValue("id");
        c.ocu = c.creator;
        c.name = ocu.getString("name");
        c.updated = System.currentTimeMillis();
        c.members.add(u.id);
        convs.put(c.id, c);
        messages.add(KitApi.obj("message_type", "text_message", "body_text", ocu.getString("welcome"),
                "message_id", nextMessageId++, "conversation_id", c.id, "sender_id", c.ocu,
                "created_at", String.valueOf(c.updated), "system", "false"));
    }

    void register() {
        server.on("GET", V1 + "/conversations/messages/sync", true, this::sync);
        server.on("POST", V1 + "/conversations", true, this::create);
        server.on("POST", V1 + "/conversations/batch_delete", true, this::batchDelete);
        server.on("PUT", V1 + "/conversations/(\\d+)", true, this::rename);
        server.on("DELETE", V1 + "/conversations/(\\d+)", true, r -> hide(r.user, conv(r, 1)));
        server.on("PUT", V1 + "/conversations/(\\d+)/settings", true, this::settings);
        server.on("POST", V1 + "/conversations/(\\d+)/members", true, this::addMembers);
        server.on("DELETE", V1 + "/conversations/(\\d+)/members/(\\d+)", true, this::removeMember);
        server.on("POST", V1 + "/conversations/(\\d+)/vips", true, this::addVip);
        server.on("DELETE", V1 + "/conversations/(\\d+)/vips/(\\d+)", true, this::removeVip);
        server.on("POST", V1 + "/conversations/(\\d+)/messages", true, this::send);
        server.on("PUT", V1 + "/conversations/(\\d+)/messages/(\\d+)/revoke", true, this::revoke);
        server.on("GET", V1 + "/ocus/(\\d+)", true, this::ocuOwner);
        server.on("POST", V1 + "/files", true, this::upload);
        server.on("GET", "/qr_conversation/get_qrcode", false, r -> {
            if (!convs.containsKey(Integer.parseInt(r.need("conversation_id")))) {
                throw new ApiException(404, "会话不存在");
            }
            return KitApi.qrCode("qr_conversation?conversation_id=" + r.p("conversation_id"));
        });
    }

    // ---- conversations ----

    private synchronized Object sync(Req r) {
        int since = r.p("last_message_id") == null ? 0 : Integer.parseInt(r.p("last_message_id"));
        JSONArray conversations = new JSONArray();
        Set<Integer> people = new LinkedHashSet<Integer>();
        for (Conv c : convs.values()) {
            if (c.members.contains(r.user.id) && !c.hidden.contains(r.user.id)) {
                conversations.add(json(c, r.user));
                people.addAll(c.members);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : messages) {
            Conv c = convs.get(m.getIntValue("conversation_id"));
            if (m.getIntValue("message_id") > since && c.members.contains(r.user.id)
                    && !c.hidden.contains(r.user.id) && list.size() < SYNC_LIMIT) {
                list.add(view(m, r.user));
                people.add(m.getIntValue("sender_id"));
            }
        }
        return KitApi.obj("references", references(people), "conversations", conversations, "messages", list);
    }

    private JSONArray references(Set<Integer> ids) {
        JSONArray refs = new JSONArray();
        for (int id : ids) {
            User u = store.userById(id);
            if (u != null) {
                refs.add(api.person(u));
            }
        }
        return refs;
    }

    private synchronized Object create(Req r) throws ApiException {
        Set<Integer> members = new LinkedHashSet<Integer>();
        members.add(r.user.id);
        members.addAll(users(r.need("user_ids")));
        String depts = r.p("dept_ids");
        if (depts != null && !depts.isEmpty()) {
            for (String d : depts.split(",")) {
                for (User u : store.users.values()) {
                    if (String.valueOf(u.deptId).equals(d.trim())) {
                        members.add(u.id);
                    }
                }
            }
        }
        if (members.size() < 2) {
            throw new ApiException(400, "请选择联系人");
        }
        boolean multi = members.size() > 2 || (depts != null && !depts.isEmpty());
        if (!multi && r.p("graph") == null) {
            for (Conv c : convs.values()) {
                if (!c.multi && c.graph == null && c.members.equals(members)) {
                    c.hidden.remove(r.user.id);
                    return json(c, r.user);
                }
            }
        }
        Conv c = newConv(r.user, members, multi);
        c.graph = r.p("graph");
        tell(c, r.user, null);
        return json(c, r.user);
    }

    private Conv newConv(User creator, Set<Integer> members, boolean multi) {
        Conv c = new Conv();
        c.id = store.newId();
        c.creator = creator.id;
        c.multi = multi;
        c.updated = System.currentTimeMillis();
        c.members.addAll(members);
        convs.put(c.id, c);
        return c;
    }

    private Set<Integer> users(String ids) throws ApiException {
        Set<Integer> set = new LinkedHashSet<Integer>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            User u = store.userById(Integer.parseInt(id.trim()));
            if (u == null) {
                throw new ApiException(404, "用户不存在");
            }
            set.add(u.id);
        }
        return set;
    }

    private Conv conv(Req r, int group) throws ApiException {
        Conv c = convs.get(Integer.parseInt(r.path(group)));
        if (c == null || !c.members.contains(r.user.id)) {
            throw new ApiException(404, "会话不存在");
        }
        return c;
    }

    private synchronized Object hide(User u, Conv c) {
        c.hidden.add(u.id);
        return new JSONObject();
    }

    private synchronized Object batchDelete(Req r) throws ApiException {
        for (String id : r.need("conversation_ids").split(",")) {
            Conv c = convs.get(Integer.parseInt(id.trim()));
            if (c != null && c.members.contains(r.user.id)) {
                c.hidden.add(r.user.id);
            }
        }
        return new JSONObject();
    }

    private synchronized Object rename(Req r) throws ApiException {
        Conv c = conv(r, 1);
        if (!c.multi) {
            throw new ApiException(400, "单人会话不能改名");
        }
        c.name = r.need("name");
        system(c, r.user, r.user.name + " 将群名改为 " + c.name);
        return json(c, r.user);
    }

    private synchronized Object settings(Req r) throws ApiException {
        Conv c = conv(r, 1);
        JSONObject s = c.settings.computeIfAbsent(r.user.id, k -> new JSONObject());
        for (String k : new String[] {"notify", "add_to_contact"}) {
            if (r.p(k) != null) {
                s.put(k, r.p(k));
            }
        }
        return json(c, r.user);
    }

    private synchronized Object addMembers(Req r) throws ApiException {
        Conv c = conv(r, 1);
        Set<Integer> added = users(r.need("user_ids"));
        added.removeAll(c.members);
        if (added.isEmpty()) {
            return json(c, r.user);
        }
        if (!c.multi) {
            Set<Integer> all = new LinkedHashSet<Integer>(c.members);
            all.addAll(added);
            c = newConv(r.user, all, true);
        } else {
            c.members.addAll(added);
        }
        system(c, r.user, r.user.name + " 邀请 " + names(added) + " 加入了群聊");
        return json(c, r.user);
    }

    private synchronized Object removeMember(Req r) throws ApiException {
        Conv c = conv(r, 1);
        int who = Integer.parseInt(r.path(2));
        if (!c.members.contains(who)) {
            throw new ApiException(404, "不是会话成员");
        }
        if (who != r.user.id && c.creator != r.user.id) {
            throw new ApiException(403, "只有创建者可以移除成员");
        }
        Set<Integer> gone = new HashSet<Integer>();
        gone.add(who);
        c.members.remove(who);
        c.vips.remove(who);
        system(c, r.user, who == r.user.id ? r.user.name + " 退出了群聊" : r.user.name + " 将 " + names(gone) + " 移出了群聊");
        return new JSONObject();
    }

    private synchronized Object addVip(Req r) throws ApiException {
        Conv c = conv(r, 1);
        int who = Integer.parseInt(r.need("user_id"));
        if (!c.members.contains(who)) {
            throw new ApiException(404, "不是会话成员");
        }
        c.vips.add(who);
        tell(c, null, null);
        return json(c, r.user);
    }

    private synchronized Object removeVip(Req r) throws ApiException {
        Conv c = conv(r, 1);
        if (!c.vips.remove(Integer.parseInt(r.path(2)))) {
            throw new ApiException(404, "不是重要成员");
        }
        tell(c, null, null);
        return json(c, r.user);
    }

    private String names(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            User u = store.userById(id);
            sb.append(sb.length() > 0 ? "、" : "").append(u == null ? String.valueOf(id) : u.name);
        }
        return sb.toString();
    }

    JSONObject json(Conv c, User viewer) {
        JSONObject last = null;
        int unread = 0;
        for (JSONObject m : messages) {
            if (m.getIntValue("conversation_id") == c.id) {
                last = m;
                // the viewer's own message counts as having read what came before it
                unread = m.getIntValue("sender_id") == viewer.id ? 0 : unread + 1;
            }
        }
        StringBuilder ids = new StringBuilder();
        for (int id : c.members) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        StringBuilder vips = new StringBuilder();
        for (int id : c.vips) {
            vips.append(vips.length() > 0 ? "," : "").append(id);
        }
        Set<Integer> others = new LinkedHashSet<Integer>(c.members);
        others.remove(viewer.id);
        JSONObject s = c.settings.get(viewer.id);
        JSONObject j = KitApi.obj("conversation_id", c.id, "conversation_name", c.name, "creator_id", c.creator,
                "current_user_id", viewer.id, "interlocutor_user_ids", ids.toString(),
                "interlocutor_user_name", names(others), "multi_user", String.valueOf(c.multi), "type", "normal",
                "notify", s == null || s.getString("notify") == null ? "true" : s.getString("notify"),
                "vip_ids", vips.toString(), "graph_json", c.graph, "avatar_url", "",
                "update_at", String.valueOf(last == null ? c.updated : last.getLongValue("created_at")),
                "unread_messages_count", unread);
        if (c.ocu > 0) {
            JSONObject ocu = ocuById(c.ocu);
            j.put("ocu_id", c.ocu);
            j.put("display_order", ocu.getIntValue("top_display_order"));
            if (ocu.getJSONObject("category") != null) {
                j.put("category_id", ocu.getJSONObject("category").getString("id"));
            }
        }
        if (last != null) {
            j.putAll(KitApi.obj("last_msg_id", last.getIntValue("message_id"), "last_msg_sender_id",
                    last.getIntValue("sender_id"), "last_msg_att_catalog", last.getString("message_type"),
                    "last_msg_att_id", last.getIntValue("file_id"), "last_msg_att_title", last.getString("name"),
                    "last_msg_text", last.getString("body_text"), "last_msg_system", last.getString("system")));
        }
        return j;
    }

    // ---- messages ----

    /** Keeps a file on the server so that a message can attach it ("uploaded_file:<id>"). */
    synchronized void keepFile(JSONObject f) {
        files.put(f.getIntValue("file_id"), f);
    }

    /**
     * Sends a message: message_type, body, attachment ("uploaded_file:<id>", "voice_file:<id>" or
     * "original_image:<id>" of a finished upload), graph (a shared link) and duration.
     */
    private synchronized Object send(Req r) throws ApiException {
        Conv c = conv(r, 1);
        String type = r.p("message_type") == null ? "text_message" : r.p("message_type");
        String body = r.p("body") == null ? "" : r.p("body");
        JSONObject m = KitApi.obj("message_type", type, "body_text", body);
        if (r.p("graph") != null) {
            m.put("graph_json", r.p("graph"));
        }
        if (r.p("duration") != null) {
            m.put("duration", Integer.parseInt(r.p("duration")));
        }
        String attachment = r.p("attachment");
        if (attachment != null && !attachment.isEmpty()) {
            JSONObject f = files.get(Integer.parseInt(attachment.substring(attachment.indexOf(':') + 1)));
            if (f == null) {
                throw new ApiException(404, "文件不存在");
            }
            m.putAll(f);
            m.put("original_image", attachment.startsWith("original_image:"));
        } else if (body.isEmpty() && r.p("graph") == null) {
            throw new ApiException(400, "消息内容为空");
        }
        return view(post(c, r.user, m), r.user);
    }

    private JSONObject post(Conv c, User sender, JSONObject m) {
        m.put("message_id", nextMessageId++);
        m.put("conversation_id", c.id);
        m.put("sender_id", sender.id);
        m.put("created_at", String.valueOf(System.currentTimeMillis()));
        if (!m.containsKey("system")) {
            m.put("system", "false");
        }
        messages.add(m);
        c.hidden.clear();
        tell(c, null, m);
        return m;
    }

    private void system(Conv c, User by, String text) {
        post(c, by, KitApi.obj("message_type", "text_message", "body_text", text, "system", "true"));
    }

    private JSONObject view(JSONObject m, User viewer) {
        JSONObject v = new JSONObject(true);
        v.putAll(m);
        v.put("current_user_id", viewer.id);
        return v;
    }

    private synchronized Object revoke(Req r) throws ApiException {
        Conv c = conv(r, 1);
        int id = Integer.parseInt(r.path(2));
        for (JSONObject m : messages) {
            if (m.getIntValue("message_id") == id && m.getIntValue("conversation_id") == c.id) {
                if (m.getIntValue("sender_id") != r.user.id) {
                    throw new ApiException(403, "只能撤回自己的消息");
                }
                m.put("message_type", "revoked_message");
                m.put("body_text", "");
                for (int member : c.members) {
                    server.event(store.userById(member), "revoke_message",
                            KitApi.obj("conversation_id", c.id, "message_id", id));
                }
                return view(m, r.user);
            }
        }
        throw new ApiException(404, "消息不存在");
    }

    /** The message if the viewer is in its conversation (for collections). */
    synchronized JSONObject message(User viewer, int id) throws ApiException {
        for (JSONObject m : messages) {
            if (m.getIntValue("message_id") == id && convs.get(m.getIntValue("conversation_id")).members.contains(viewer.id)) {
                return view(m, viewer);
            }
        }
        throw new ApiException(404, "消息不存在");
    }

    /**
     * Pushes the conversation (and the new message, if any) to its members but one: type
     * "conversation" to the others, "response" to the sender's own devices.
     */
    private void tell(Conv c, User except, JSONObject message) {
        JSONArray refs = references(c.members);
        for (int id : c.members) {
            User u = store.userById(id);
            if (u == null || u == except) {
                continue;
            }
            boolean own = message != null && message.getIntValue("sender_id") == u.id;
            JSONObject fields = KitApi.obj("conversation", json(c, u), "references", refs);
            if (message != null) {
                fields.put("message", view(message, u));
            }
            server.event(u, own ? "response" : "conversation", fields);
        }
    }

    private Object ocuOwner(Req r) throws ApiException {
        JSONObject o = ocuById(Integer.parseInt(r.path(1)));
        if (o == null) {
            throw new ApiException(404, "服务号不存在");
        }
        return o;
    }

    private JSONObject ocuById(int id) {
        for (JSONObject o : store.ocus) {
            if (o.getIntValue("id") == id || o.getJSONObject("ocu_info").getIntValue("id") == id) {
                return o;
            }
        }
        return null;
    }

    // ---- files ----

    /**
     * One chunk of a file: Content-Range "bytes a-b/total" and Session-ID tie the chunks together.
     * 201 while parts are missing; 200 with the file (id, name, content_type, size, download_url)
     * once the last byte arrived.
     */
    private synchronized Object upload(Req r) throws ApiException {
        Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(r.headers.get("content-range")));
        String session = r.headers.get("session-id");
        if (!range.matches() || session == null) {
            throw new ApiException(400, "缺少 Content-Range 或 Session-ID");
        }
        long from = Long.parseLong(range.group(1));
        String key = r.user.id + ":" + session;
        Part p = parts.get(key);
        if (p == null || from == 0) {
            p = new Part();
            p.total = Long.parseLong(range.group(3));
            parts.put(key, p);
        }
        if (from != p.data.size()) {
            parts.remove(key);
            throw new ApiException(409, "分块顺序错误，请重新上传");
        }
        p.data.write(r.body, 0, r.body.length);
        if (p.data.size() < p.total) {
            throw new KitServer.Status(201);
        }
        parts.remove(key);
        String name = r.headers.get("content-disposition");
        Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(String.valueOf(name));
        name = fn.find() ? java.net.URLDecoder.decode(fn.group(1), java.nio.charset.StandardCharsets.UTF_8) : "file";
        int id = store.newId();
        String path = "/uploads/files/" + id;
        String type = r.headers.get("content-type") == null ? "application/octet-stream" : r.headers.get("content-type");
        if ("application/octet-stream".equals(type) && java.net.URLConnection.guessContentTypeFromName(name) != null) {
            // the client sends no real type: the file name tells it
            type = java.net.URLConnection.guessContentTypeFromName(name);
        }
        synchronized (store.uploads) {
            store.uploads.put(path, p.data.toByteArray());
            store.uploadTypes.put(path, type);
        }
        JSONObject f = api.sharedFile(r.user, path, name, type, p.total);
        JSONObject reply = new JSONObject(true);
        reply.put("id", id);
        reply.put("uploaded_file", "uploaded_file:" + id);
        reply.putAll(f);
        return reply;
    }
}

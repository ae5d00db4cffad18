/*
 * Stand-in for the messaging kit server's work circle: posts and replies in the groups a user
 * belongs to (with attached files and shared links), likes, thread replies and polls, kept in
 * memory and seeded from the "circle" threads of /kit/org.json (text posts, polls, activities,
 * announcements). Items travel keyed like the kit's MessageItemPO (body.plain, liked_by, graphVO,
 * attachments, voteVO, activityVO, annouceVO).
 */
package stubs.kit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.kit.KitServer.ApiException;
import stubs.kit.KitServer.Req;
import stubs.kit.KitStore.User;

final class KitCircle {

    private static final String V1 = "/api/v1";

    private static final class Item {
        int id, threadId, senderId, groupId;
        String createdAt, body, title;
        JSONObject graph;
        final JSONArray attachments = new JSONArray();
        final Set<Integer> likes = new LinkedHashSet<Integer>();
        Poll poll;
        /** An activity (title, start, end, location, description) and each member's answer. */
        JSONObject activity;
        final Map<Integer, String> answers = new LinkedHashMap<Integer, String>();
        /** An announcement (title, content). */
        JSONObject announcement;
    }

    private static final class Poll {
        String title;
        int min, max;
        /** When voting closes (epoch milliseconds). */
        long end;
        List<String> options = new ArrayList<String>();
        /** Each voter's chosen option indexes (1-based). */
        final Map<Integer, Set<Integer>> votes = new LinkedHashMap<Integer, Set<Integer>>();
    }

    private final KitServer server;
    private final KitStore store;
    private final KitApi api;
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");

    private final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
    private final Map<String, Integer> topicIds = new LinkedHashMap<String, Integer>();

    KitCircle(KitServer server, KitStore store, KitApi api) {
        this.server = server;
        this.store = store;
        this.api = api;
        for (Object o : store.circle) {
            JSONObject seed = (JSONObject) o;
            Item it = newItem(store.userByLogin(seed.getString("sender")), seed.getIntValue("group_id"),
                    seed.getString("body"), null);
            JSONObject vote = seed.getJSONObject("vote");
            if (vote != null) {
                it.poll = new Poll();
                it.poll.title = vote.getString("title");
                it.poll.min = vote.getIntValue("min");
                it.poll.max = vote.getIntValue("max");
                it.poll.options = vote.getJSONArray("options").toJavaList(String.class);
                // open for "days" days (7 unless the seed says) from the server's start
                it.poll.end = System.currentTimeMillis() + (vote.containsKey("days") ? vote.getIntValue("days") : 7) * 86400000L;
            }
            it.activity = seed.getJSONObject("activity");
            it.announcement = seed.getJSONObject("announcement");
            topicsOf(it.body);
        }
    }

    void register() {
        server.on("POST", V1 + "/circle/messages", true, this::post);
        server.on("POST", V1 + "/circle/messages/(\\d+)/like", true, r -> like(r, true));
        server.on("DELETE", V1 + "/circle/messages/(\\d+)/like", true, r -> like(r, false));
        server.on("DELETE", V1 + "/circle/messages/(\\d+)", true, this::delete);
        server.on("POST", V1 + "/circle/messages/(\\d+)/responses", true, this::respond);
        server.on("GET", V1 + "/circle/groups/(\\d+)/messages", true, this::groupMessages);
        server.on("GET", V1 + "/circle/messages", true, this::messages);
        server.on("GET", V1 + "/circle/topics", true, r -> topics());
        server.on("GET", V1 + "/circle/topics/(\\d+)/messages", true, this::topicMessages);
        server.on("GET", V1 + "/circle/threads/(\\d+)/replies", true, this::replies);
        server.on("POST", V1 + "/circle/polls/(\\d+)/votes", true, r -> vote(r, false));
        server.on("PUT", V1 + "/circle/polls/(\\d+)/votes", true, r -> vote(r, true));
    }

    private Item newItem(User sender, int groupId, String body, Item repliedTo) {
        Item it = new Item();
        it.id = store.newId();
        it.threadId = repliedTo == null ? it.id : repliedTo.threadId;
        it.senderId = sender.id;
        it.groupId = groupId;
        it.createdAt = KitStore.now();
        it.body = body;
        items.put(it.id, it);
        return it;
    }

    private JSONObject group(User u, int groupId) throws ApiException {
        for (JSONObject g : store.groups) {
            if (g.getIntValue("id") == groupId) {
                if (!store.members(g).contains(u)) {
                    throw new ApiException(403, "不是该小组成员");
                }
                return g;
            }
        }
        throw new ApiException(404, "小组不存在");
    }

    private Item item(Req r, int id) throws ApiException {
        Item it = items.get(id);
        if (it == null) {
            throw new ApiException(404, "消息不存在");
        }
        group(r.user, it.groupId);
        return it;
    }

    /** A post (or, with replied_to_id, a reply) in a group; files become its attachments. */
    private synchronized Object post(Req r) throws ApiException {
        Item repliedTo = r.p("replied_to_id") == null ? null : item(r, Integer.parseInt(r.p("replied_to_id")));
        int groupId = repliedTo != null ? repliedTo.groupId : Integer.parseInt(r.need("group_id"));
        JSONObject g = group(r.user, groupId);
        String body = r.p("body") == null ? "" : r.p("body");
        if (body.isEmpty() && r.files.isEmpty() && r.p("graph") == null) {
            throw new ApiException(400, "内容不能为空");
        }
        Item it = newItem(r.user, groupId, body, repliedTo);
        it.title = r.p("title");
        topicsOf(body);
        it.graph = r.p("graph") == null ? null : JSON.parseObject(r.p("graph"));
        while (!r.files.isEmpty()) {
            KitServer.Upload f = api.stored(r, "circle");
            it.attachments.add(api.sharedFile(r.user, f.name, f.fileName, f.type, f.data.length));
            r.files.remove(0);
        }
        for (User u : store.members(g)) {
            if (u != r.user) {
                server.event(u, "group", KitApi.obj("user_id", u.id, "group_id", groupId, "message_id", it.id));
            }
        }
        return view(it, r.user);
    }

    private synchronized Object like(Req r, boolean like) throws ApiException {
        Item it = item(r, Integer.parseInt(r.path(1)));
        if (like ? !it.likes.add(r.user.id) : !it.likes.remove(r.user.id)) {
            throw new ApiException(like ? 409 : 404, like ? "已经赞过" : "还没有赞");
        }
        return view(it, r.user);
    }

    /** A page of a group's threads older than older_than (a post id), newest first, with replies. */
    private synchronized Object groupMessages(Req r) throws ApiException {
        int groupId = Integer.parseInt(r.path(1));
        group(r.user, groupId);
        return page(r, it -> it.groupId == groupId);
    }

    /**
     * type 1: the posts of user_id, 2: the viewer's own posts, 3: the posts the viewer collected;
     * in the viewer's groups, as a page like groupMessages.
     */
    private synchronized Object messages(Req r) throws ApiException {
        String type = r.need("type");
        int userId = "1".equals(type) ? Integer.parseInt(r.need("user_id")) : r.user.id;
        if ("3".equals(type)) {
            Set<Integer> collected = new LinkedHashSet<Integer>();
            for (JSONObject c : r.user.collections) {
                if ("circle_message".equals(c.getString("type"))) {
                    collected.add(c.getIntValue("message_id"));
                }
            }
            return page(r, it -> collected.contains(it.id));
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new ApiException(400, "不支持的类型");
        }
        return page(r, it -> it.senderId == userId);
    }

    /** The topics (#name# in posts) in the viewer's groups. */
    private synchronized Object topics() {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> t : topicIds.entrySet()) {
            out.add(KitApi.obj("id", t.getValue(), "name", t.getKey()));
        }
        return out;
    }

    private synchronized Object topicMessages(Req r) throws ApiException {
        String name = null;
        for (Map.Entry<String, Integer> t : topicIds.entrySet()) {
            if (t.getValue() == Integer.parseInt(r.path(1))) {
                name = t.getKey();
            }
        }
        if (name == null) {
            throw new ApiException(404, "话题不存在");
        }
        String topic = name;
        return page(r, it -> topicsOf(it.body).contains(topic));
    }

    private List<String> topicsOf(String body) {
        List<String> names = new ArrayList<String>();
        Matcher m = TOPIC.matcher(body == null ? "" : body);
        while (m.find()) {
            names.add(m.group(1));
            topicIds.computeIfAbsent(m.group(1), k -> store.newId());
        }
        return names;
    }

    /**
     * Threads (posts and the threads of matching replies) in the viewer's groups older than
     * older_than, newest first, as {type, message, thread, replies} with the persons in references.
     */
    private Object page(Req r, java.util.function.Predicate<Item> match) {
        int olderThan = r.p("older_than") == null ? Integer.MAX_VALUE : Integer.parseInt(r.p("older_than"));
        int limit = r.p("limit") == null ? 20 : Integer.parseInt(r.p("limit"));
        Set<Integer> mine = new LinkedHashSet<Integer>();
        for (JSONObject g : store.groupsOf(r.user)) {
            mine.add(g.getIntValue("id"));
        }
        List<Item> roots = new ArrayList<Item>();
        for (Item it : items.values()) {
            Item root = items.get(it.threadId);
            if (match.test(it) && root != null && mine.contains(root.groupId) && root.id < olderThan
                    && !roots.contains(root)) {
                roots.add(root);
            }
        }
        roots.sort((a, b) -> b.id - a.id);
        JSONArray out = new JSONArray();
        Set<Integer> people = new TreeSet<Integer>();
        for (Item root : roots.subList(0, Math.min(limit, roots.size()))) {
            JSONArray replies = new JSONArray();
            for (Item it : items.values()) {
                if (it.threadId == root.id && it != root) {
                    replies.add(view(it, r.user));
                    people.add(it.senderId);
                }
            }
            people.add(root.senderId);
            JSONArray topics = new JSONArray();
            for (String t : topicsOf(root.body)) {
                topics.add(KitApi.obj("id", topicIds.get(t), "name", t));
            }
            String type = root.poll != null ? "poll" : root.activity != null ? "activity"
                    : root.announcement != null ? "announcement" : "text";
            out.add(KitApi.obj("type", type, "message", view(root, r.user), "thread", KitApi.obj("id", root.id,
                    "topics", topics, "stats", KitApi.obj("updates", replies.size())), "replies", replies));
        }
        return KitApi.obj("references", references(people), "items", out);
    }

    /** The post as the viewer sees it, or null when there is none or the viewer may not see it. */
    synchronized JSONObject post(User viewer, int id) {
        Item it = items.get(id);
        for (JSONObject g : it == null ? new ArrayList<JSONObject>() : store.groupsOf(viewer)) {
            if (g.getIntValue("id") == it.groupId) {
                return view(it, viewer);
            }
        }
        return null;
    }

    private JSONArray references(Set<Integer> ids) {
        JSONArray refs = new JSONArray();
        for (int id : ids) {
            refs.add(api.person(store.userById(id)));
        }
        return refs;
    }

    /** The sender deletes a post (with its replies) or a reply. */
    private synchronized Object delete(Req r) throws ApiException {
        Item it = item(r, Integer.parseInt(r.path(1)));
        if (it.senderId != r.user.id) {
            throw new ApiException(403, "只能删除自己的消息");
        }
        items.values().removeIf(x -> x == it || (it.id == it.threadId && x.threadId == it.id));
        return new JSONObject();
    }

    /** Answers an activity: yes, maybe or no. */
    private synchronized Object respond(Req r) throws ApiException {
        Item it = item(r, Integer.parseInt(r.path(1)));
        String answer = r.need("response");
        if (it.activity == null) {
            throw new ApiException(404, "活动不存在");
        }
        if (!answer.matches("yes|maybe|no")) {
            throw new ApiException(400, "回复只能是 yes、maybe 或 no");
        }
        it.answers.put(r.user.id, answer);
        return responses(it);
    }

    private JSONObject responses(Item it) {
        JSONObject out = new JSONObject(true);
        for (String answer : new String[] {"yes", "no", "maybe"}) {
            JSONArray ids = new JSONArray();
            for (Map.Entry<Integer, String> e : it.answers.entrySet()) {
                if (answer.equals(e.getValue())) {
                    ids.add(String.valueOf(e.getKey()));
                }
            }
            out.put(answer, KitApi.obj("count", ids.size(), "ids", ids));
        }
        return out;
    }

    /** The thread's replies older than older_than (a reply id), the newest page, oldest first. */
    private synchronized Object replies(Req r) throws ApiException {
        Item root = item(r, Integer.parseInt(r.path(1)));
        int olderThan = r.p("older_than") == null ? Integer.MAX_VALUE : Integer.parseInt(r.p("older_than"));
        int limit = r.p("limit") == null ? 20 : Integer.parseInt(r.p("limit"));
        List<Item> list = new ArrayList<Item>();
        for (Item it : items.values()) {
            if (it.threadId == root.threadId && it.id != it.threadId && it.id < olderThan) {
                list.add(it);
            }
        }
        list = list.subList(Math.max(0, list.size() - limit), list.size());
        JSONArray out = new JSONArray();
        Set<Integer> people = new TreeSet<Integer>();
        for (Item it : list) {
            out.add(view(it, r.user));
            people.add(it.senderId);
        }
        return KitApi.obj("references", references(people), "items", out);
    }

    /** options "1,3,": POST is a first vote, PUT changes it. */
    private synchronized Object vote(Req r, boolean change) throws ApiException {
        Item it = item(r, Integer.parseInt(r.path(1)));
        if (it.poll == null) {
            throw new ApiException(404, "投票不存在");
        }
        Poll p = it.poll;
        if (System.currentTimeMillis() >= p.end) {
            throw new ApiException(400, "投票已结束");
        }
        if (change != p.votes.containsKey(r.user.id)) {
            throw new ApiException(change ? 404 : 409, change ? "还没有投票" : "已经投过票");
        }
        Set<Integer> chosen = new TreeSet<Integer>();
        for (String s : r.need("options").split(",")) {
            if (!s.trim().isEmpty()) {
                int i = Integer.parseInt(s.trim());
                if (i < 1 || i > p.options.size()) {
                    throw new ApiException(400, "选项不存在");
                }
                chosen.add(i);
            }
        }
        if (chosen.size() < Math.max(p.min, 1) || (p.max > 0 && chosen.size() > p.max)) {
            throw new ApiException(400, "选项数量不对");
        }
        p.votes.put(r.user.id, chosen);
        return poll(it, r.user);
    }

    private JSONObject poll(Item it, User viewer) {
        Poll p = it.poll;
        JSONArray options = new JSONArray();
        for (int i = 1; i <= p.options.size(); i++) {
            int count = 0;
            for (Set<Integer> v : p.votes.values()) {
                count += v.contains(i) ? 1 : 0;
            }
            options.add(KitApi.obj("index", i, "name", p.options.get(i - 1), "users_count", count));
        }
        Set<Integer> mine = p.votes.get(viewer.id);
        StringBuilder select = new StringBuilder();
        for (int i : mine == null ? new TreeSet<Integer>() : mine) {
            select.append(i).append(",");
        }
        return KitApi.obj("title", p.title, "api_url", V1 + "/circle/polls/" + it.id + "/votes",
                "start_date", it.createdAt, "end_date", KitStore.time(p.end), "min_option_quantity", String.valueOf(p.min),
                "max_option_quantity", String.valueOf(p.max), "select_index", select.toString(),
                "users_voted", p.votes.size(), "can_modify", true, "has_voted", mine != null, "options", options);
    }

    /** The users who collected the post. */
    private JSONObject bookmarks(Item it) {
        JSONArray ids = new JSONArray();
        for (User u : store.users.values()) {
            for (JSONObject c : u.collections) {
                if ("circle_message".equals(c.getString("type")) && c.getIntValue("message_id") == it.id) {
                    ids.add(String.valueOf(u.id));
                }
            }
        }
        return KitApi.obj("count", ids.size(), "ids", ids);
    }

    private JSONObject view(Item it, User viewer) {
        JSONArray ids = new JSONArray();
        for (int id : it.likes) {
            ids.add(String.valueOf(id));
        }
        JSONObject v = KitApi.obj("id", it.id, "thread_id", it.threadId, "sender_id", it.senderId,
                "group_id", it.groupId, "created_at", it.createdAt, "title", it.title,
                "body", KitApi.obj("plain", it.body), "liked_by", KitApi.obj("count", it.likes.size(), "ids", ids),
                "bookmarked_by", bookmarks(it),
                "attachments", it.attachments);
        if (it.graph != null) {
            v.put("graphVO", it.graph);
        }
        if (it.poll != null) {
            v.put("voteVO", poll(it, viewer));
        }
        if (it.activity != null) {
            JSONObject a = new JSONObject(true);
            a.putAll(it.activity);
            a.put("responses", responses(it));
            v.put("activityVO", a);
        }
        if (it.announcement != null) {
            v.put("annouceVO", it.announcement);
        }
        return v;
    }
}

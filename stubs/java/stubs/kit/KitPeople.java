/*
 * Stand-in for the messaging kit server's directory and device services: department trees and
 * contact search, personal and VIP contacts, a person's detail card, joining a department, device
 * registration and diagnostic log upload, over KitStore.
 */
package stubs.kit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.kit.KitServer.ApiException;
import stubs.kit.KitServer.Req;
import stubs.kit.KitStore.User;

final class KitPeople {

    private static final String V1 = "/api/v1";
    private static final int PAGE = 50;

    private final KitServer server;
    private final KitStore store;
    private final KitApi api;

    KitPeople(KitServer server, KitStore store, KitApi api) {
        this.server = server;
        this.store = store;
        this.api = api;
    }

    void register() {
        server.on("GET", V1 + "/departments/contacts", true, this::department);
        server.on("GET", V1 + "/contacts/search", true, this::search);
        server.on("POST", V1 + "/departments/(\\d+)/join", true, this::join);
        server.on("GET", V1 + "/contacts/personal", true, r -> items(r.user.personal));
        server.on("POST", V1 + "/contacts/personal/(\\d+)", true, r -> mark(r, r.user.personal, true));
        server.on("DELETE", V1 + "/contacts/personal/(\\d+)", true, r -> mark(r, r.user.personal, false));
        server.on("GET", V1 + "/contacts/vip", true, r -> items(r.user.vips));
        server.on("POST", V1 + "/contacts/vip/(\\d+)", true, r -> mark(r, r.user.vips, true));
        server.on("DELETE", V1 + "/contacts/vip/(\\d+)", true, r -> mark(r, r.user.vips, false));
        server.on("GET", V1 + "/users/(\\d+)/detail", true, this::detail);
        server.on("POST", V1 + "/devices", true, this::registerDevice);
        server.on("POST", V1 + "/logs", true, this::uploadLog);
        server.on("GET", V1 + "/logs", true, this::uploadedLogs);
    }

    /** A contact list entry for a person (type "user"). */
    JSONObject contact(User u) {
        JSONObject c = api.person(u);
        c.putAll(KitApi.obj("cellvoice1", u.mobile, "preferred_mobile", u.mobile, "workvoice", u.workPhone,
                "call_phones", u.mobile, "role_code", 3, "pinyin", KitStore.pinyin(u.name, false),
                "short_pinyin", KitStore.pinyin(u.name, true)));
        return c;
    }

    /** A contact list entry for a department (type "department"). */
    private JSONObject department(JSONObject d) {
        JSONObject parent = store.departments.get(d.getIntValue("parent_id"));
        return KitApi.obj("type", "department", "id", d.getIntValue("id"), "dept_id", d.getIntValue("id"),
                "dept_code", d.getString("code"), "name", d.getString("name"), "full_name", d.getString("name"),
                "short_name", d.getString("name"), "parent_dept_id", d.getIntValue("parent_id"),
                "parent_dept_code", parent == null ? "" : parent.getString("code"));
    }

    /**
     * One page of a department: its sub-departments after last_dept_id, then its people after
     * last_person_id (with all_dept=true, the people of the whole subtree).
     */
    private Object department(Req r) throws ApiException {
        int deptId = Integer.parseInt(r.need("dept_id"));
        if (deptId > 0 && !store.departments.containsKey(deptId)) {
            throw new ApiException(404, "部门不存在");
        }
        int lastDept = r.p("last_dept_id") == null ? -1 : Integer.parseInt(r.p("last_dept_id"));
        int lastPerson = r.p("last_person_id") == null ? -1 : Integer.parseInt(r.p("last_person_id"));
        boolean subtree = "true".equals(r.p("all_dept"));
        JSONArray items = new JSONArray();
        if (lastPerson < 0) {
            for (JSONObject d : store.departments.values()) {
                if (d.getIntValue("parent_id") == Math.max(deptId, 0) && d.getIntValue("id") > lastDept
                        && items.size() < PAGE) {
                    items.add(department(d));
                }
            }
        }
        for (User u : store.users.values()) {
            boolean in = subtree ? within(u.deptId, deptId) : u.deptId == deptId;
            if (in && u.id > lastPerson && items.size() < PAGE) {
                items.add(contact(u));
            }
        }
        return KitApi.obj("items", items);
    }

    private boolean within(int deptId, int root) {
        for (int d = deptId, guard = 0; guard < 50; guard++) {
            if (d == root || root <= 0) {
                return true;
            }
            JSONObject dept = store.departments.get(d);
            if (dept == null) {
                return false;
            }
            d = dept.getIntValue("parent_id");
        }
        return false;
    }

    /** People (name, its pinyin, login name, mobile, email) and departments (name) matching q. */
    private Object search(Req r) {
        String q = r.p("q") == null ? "" : r.p("q").trim().toLowerCase();
        int deptId = r.p("dept_id") == null ? -1 : Integer.parseInt(r.p("dept_id"));
        JSONArray items = new JSONArray();
        if (q.isEmpty()) {
            return KitApi.obj("items", items);
        }
        for (JSONObject d : store.departments.values()) {
            if (d.getString("name").toLowerCase().contains(q) && within(d.getIntValue("id"), deptId)) {
                items.add(department(d));
            }
        }
        for (User u : store.users.values()) {
            String text = (u.name + " " + KitStore.pinyin(u.name, false) + " " + KitStore.pinyin(u.name, true) + " "
                    + u.login + " " + u.mobile + " " + u.email).toLowerCase();
            if (text.contains(q) && within(u.deptId, deptId)) {
                items.add(contact(u));
            }
        }
        return KitApi.obj("items", items);
    }

    private Object join(Req r) throws ApiException {
        int deptId = Integer.parseInt(r.path(1));
        if (!store.departments.containsKey(deptId)) {
            throw new ApiException(404, "部门不存在");
        }
        if (!String.valueOf(r.user.id).equals(r.need("user_id"))) {
            throw new ApiException(403, "只能为自己加入部门");
        }
        r.user.deptId = deptId;
        api.userChanged(r.user);
        return new JSONObject();
    }

    private Object items(Set<Integer> ids) {
        JSONArray items = new JSONArray();
        synchronized (ids) {
            for (int id : ids) {
                User u = store.userById(id);
                if (u != null) {
                    items.add(contact(u));
                }
            }
        }
        return KitApi.obj("items", items);
    }

    private Object mark(Req r, Set<Integer> set, boolean add) throws ApiException {
        User u = store.userById(Integer.parseInt(r.path(1)));
        if (u == null) {
            throw new ApiException(404, "用户不存在");
        }
        synchronized (set) {
            if (add ? !set.add(u.id) : !set.remove(u.id)) {
                throw new ApiException(add ? 409 : 404, add ? "已经添加" : "不在列表中");
            }
        }
        return new JSONObject();
    }

    /** The person's card; the viewer's own card lists the fields SAVE_ACCOUNT_INFO may change. */
    private Object detail(Req r) throws ApiException {
        User u = store.userById(Integer.parseInt(r.path(1)));
        if (u == null) {
            throw new ApiException(404, "用户不存在");
        }
        JSONObject d = store.departments.get(u.deptId);
        boolean me = u == r.user;
        List<JSONObject> show = new ArrayList<JSONObject>();
        show.add(row("avatar", "头像", u.avatarUrl, false, me));
        show.add(row("name", "姓名", u.name, false, false));
        show.add(row("login_name", "账号", u.login, false, false));
        show.add(row("department", "部门", d == null ? "" : d.getString("name"), false, false));
        show.add(row("cellvoice", "手机", u.mobile, true, me));
        show.add(row("workvoice", "办公电话", u.workPhone, true, me));
        show.add(row("email", "邮箱", u.email, false, false));
        if (me) {
            // one's own card for others to scan and add
            show.add(row("qrcode", "我的二维码", "/qr_add_friend/get_qrcode", false, false));
        }
        return KitApi.obj("id", u.id, "name", u.name, "login_name", u.login, "cellvoice1", u.mobile,
                "preferred_mobile", u.mobile, "workvoice", u.workPhone, "call_phones", u.mobile,
                "role_code", 3, "department", d == null ? "" : d.getString("name"), "email", u.email,
                "avatar_url", u.avatarUrl, "largeAvatar_url", u.avatarUrl, "actived", true,
                "enable_actions", !me, "userShow", show);
    }

    private static JSONObject row(String column, String name, String value, boolean dial, boolean revisable) {
        return KitApi.obj("column", column, "name", name, "value", value, "dial", dial, "revisable", revisable);
    }

    private Object registerDevice(Req r) throws ApiException {
        String uuid = r.need("device_uuid");
        JSONObject device = new JSONObject(true);
        device.put("id", store.newId());
        for (String k : new String[] {"device_uuid", "push_token", "serial", "os_version", "fingerprint", "model",
                "app_version", "platform"}) {
            device.put(k, r.p(k));
        }
        device.put("registered_at", KitStore.now());
        synchronized (r.user.devices) {
            r.user.devices.put(uuid, device);
        }
        return device;
    }

    /** The diagnostic logs the user has sent, newest first (what the support desk sees of them). */
    private Object uploadedLogs(Req r) {
        JSONArray list = new JSONArray();
        synchronized (store.logUploads) {
            for (JSONObject entry : store.logUploads) {
                if (entry.getIntValue("user_id") == r.user.id) {
                    list.add(0, entry);
                }
            }
        }
        return list;
    }

    /** Diagnostic logs: the request's files (or a "log" text) are kept for the support desk. */
    private Object uploadLog(Req r) throws ApiException {
        JSONObject entry = KitApi.obj("id", store.newId(), "user_id", r.user.id, "created_at", KitStore.now());
        if (!r.files.isEmpty()) {
            KitServer.Upload f = api.stored(r, "logs");
            entry.put("url", f.name);
            entry.put("name", f.fileName);
            entry.put("size", f.data.length);
        } else {
            entry.put("log", r.need("log"));
        }
        synchronized (store.logUploads) {
            store.logUploads.add(entry);
        }
        return entry;
    }
}

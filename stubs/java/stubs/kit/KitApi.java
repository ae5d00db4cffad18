/*
 * Stand-in for the messaging kit server's API handlers (the paths of
 * com.welbefen.kit.internal.core.MXInterface): sign-in (password, SMS code, refresh token), user
 * identity, sync, app store, collections, avatars, mail server config, conversations, messages,
 * contacts, the work circle, devices and log upload, all over KitStore; and the QR code images
 * (PNG, made with zxing) of the signed-in user and of a conversation.
 */
package stubs.kit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.kit.KitServer.ApiException;
import stubs.kit.KitServer.Req;
import stubs.kit.KitServer.Upload;
import stubs.kit.KitStore.User;

final class KitApi {

    private static final String V1 = "/api/v1";

    private final KitServer server;
    private final KitStore store;
    private final Set<String> usedNonces = Collections.synchronizedSet(new HashSet<String>());
    private final KitChat chat;
    private final KitPeople people;
    private final KitCircle circle;

    KitApi(KitServer server, KitStore store) {
        this.server = server;
        this.store = store;
        this.chat = new KitChat(server, store, this);
        this.people = new KitPeople(server, store, this);
        this.circle = new KitCircle(server, store, this);
    }

    void register() {
        chat.register();
        people.register();
        circle.register();
        server.on("POST", V1 + "/oauth2/token", false, this::token);
        server.on("GET", V1 + "/sms_codes/([^/]+)", false, this::smsRequest);
        server.on("POST", V1 + "/sms_codes/verify", false, this::smsVerify);
        server.on("GET", V1 + "/users/identify", true, r -> withModules(userInfo(r.user)));
        server.on("GET", V1 + "/users/by_keys", true, this::usersByKeys);
        server.on("DELETE", V1 + "/signout/([^/]+)", true, this::signOut);
        server.on("GET", V1 + "/ping", true, r -> obj("server_time", KitStore.now()));
        server.on("POST", V1 + "/users/password", true, this::resetPassword);
        server.on("GET", "/password/reset", false, r -> resetPage(""));
        server.on("POST", "/password/reset", false, this::resetForgotten);
        server.on("GET", V1 + "/ocus/(\\d+)/sso_token", true, this::ocuSsoToken);
        server.on("PUT", V1 + "/users/(\\d+)", true, this::saveAccountInfo);
        server.on("GET", V1 + "/sync", true, this::sync);
        server.on("POST", V1 + "/users/avatar", true, this::uploadAvatar);
        server.on("GET", V1 + "/apps", true, r -> apps(store.apps.keySet()));
        server.on("GET", V1 + "/apps/mine", true, r -> apps(ofNetwork(r.user.apps, r.network)));
        server.on("GET", V1 + "/files", true, this::files);
        server.on("POST", V1 + "/apps/mine", true, this::addApp);
        server.on("DELETE", V1 + "/apps/mine/([^/]+)", true, this::removeApp);
        server.on("POST", V1 + "/apps/sso_token", true, this::appSsoToken);
        server.appStore.register();
        server.on("GET", V1 + "/analysis/([^/]+)/([^/]+)", true, this::analysis);
        server.on("GET", V1 + "/mini_apps", true, r -> store.miniApps);
        server.on("POST", V1 + "/collections", true, this::addCollection);
        server.on("DELETE", V1 + "/collections/(\\d+)", true, this::deleteCollection);
        server.on("GET", V1 + "/collections", true, this::listCollections);
        server.on("GET", V1 + "/mail/server_configs/([^/]+)", true, this::mailServerConfig);
        server.on("GET", "/uploads/(.+)", false, this::download);
        // The kit loads this image with no token: it shows the user last signed in.
        server.on("GET", "/qr_add_friend/get_qrcode", false, r -> {
            if (store.signedIn == null) {
                throw new ApiException(404, "未登录");
            }
            return qrCode("qr_add_friend?user_id=" + store.signedIn.id + "&login_name=" + store.signedIn.login);
        });
    }

    // ---- sign-in ----

    private Object token(Req r) throws ApiException {
        String grant = r.p("grant_type") == null ? "password" : r.p("grant_type");
        if ("refresh_token".equals(grant)) {
            KitStore.Token t = store.refresh(r.p("refresh_token"), r.p("account_id"));
            if (t == null) {
                throw new ApiException(400, "登录已失效，请重新登录");
            }
            return tokenReply(t);
        }
        if (!"password".equals(grant)) {
            throw new ApiException(400, "unsupported_grant_type");
        }
        String login = r.need("login_name");
        checkChecksum(r, login);
        User u = store.userByLogin(login);
        String secret = decrypt(r.need("nonce"), r.need("password"));
        if (u == null || secret == null || !(secret.equals(u.password) || KitServer.isLoginCode(login, secret))) {
            throw new ApiException(400, "用户名或密码错误");
        }
        JSONObject reply = tokenReply(store.issueToken(u));
        if ("true".equals(r.p("include_user"))) {
            reply.put("user_info", userInfo(u));
        }
        return withModules(reply);
    }

    private Object smsRequest(Req r) throws ApiException {
        User u = store.userByMobile(r.path(1));
        if (u == null) {
            throw new ApiException(404, "手机号未注册");
        }
        String code = String.format("%06d", (int) (Long.parseLong(store.newSecret(4), 16) % 1000000));
        synchronized (store.smsCodes) {
            store.smsCodes.put(u.mobile, code);
        }
        System.out.println("[kit] SMS code for " + u.mobile + ": " + code);
        return obj("auth_code", code);
    }

    private Object smsVerify(Req r) throws ApiException {
        String mobile = r.need("cellvoice1");
        checkChecksum(r, mobile);
        String code = decrypt(r.need("nonce"), r.need("valid_code"));
        User u = store.userByMobile(mobile);
        synchronized (store.smsCodes) {
            if (u == null || code == null || !code.equals(store.smsCodes.get(mobile))) {
                throw new ApiException(400, "验证码错误");
            }
            store.smsCodes.remove(mobile);
        }
        return tokenReply(store.issueToken(u));
    }

    /** X-CLIENT-CHECKSUM = sha1 hex of "<server host name>:<login name or mobile>". */
    private void checkChecksum(Req r, String name) throws ApiException {
        if (!sha1Hex(r.host + ":" + name).equals(r.headers.get("x-client-checksum"))) {
            throw new ApiException(400, "客户端校验失败");
        }
    }

    /** Mirrors SecurityUtils.encryptWithNonce: AES/ECB/PKCS5 with key MD5(nonce), Base64. */
    private String decrypt(String nonce, String value) throws ApiException {
        if (!usedNonces.add(nonce)) {
            throw new ApiException(400, "请求已失效");
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(nonce.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject tokenReply(KitStore.Token t) {
        return obj("access_token", t.access, "token_type", "bearer", "expires_in", KitStore.TOKEN_TTL_SECONDS,
                "refresh_token", t.refresh);
    }

    /** valid_modules is the organisation's licence of kit modules: it holds none. */
    private static JSONObject withModules(JSONObject reply) {
        reply.put("valid_modules", new JSONArray());
        return reply;
    }

    private JSONObject userInfo(User u) {
        JSONObject info = obj("account_id", u.accountId, "email", u.email, "login_name", u.login,
                "feedback_channel", "/feedback/" + u.accountId, "push_client_id", u.pushClientId,
                "push_channel_id", u.channel);
        JSONArray users = new JSONArray();
        users.add(identity(u));
        if (store.partner != null && store.inNetwork(u, store.partner.getIntValue("id"))) {
            JSONObject p = person(u);
            p.putAll(obj("id", KitStore.PARTNER_ID_OFFSET + u.id, "network_id", store.partner.getIntValue("id"),
                    "network_name", store.partner.getString("name"), "external_network", true, "admin", false,
                    "type", "user", "home_user", false, "following_feed_unseen_count", 0,
                    "joined_groups", new JSONArray()));
            users.add(p);
        }
        info.put("users", users);
        return info;
    }

    private JSONObject identity(User u) {
        JSONObject id = person(u);
        id.putAll(obj("network_id", store.network.getIntValue("id"), "network_name", store.network.getString("name"),
                "external_network", false, "admin", u.admin, "type", "user", "home_user", true,
                "following_feed_unseen_count", 0));
        JSONArray joined = new JSONArray();
        JSONObject categories = new JSONObject(true);
        for (JSONObject g : store.groupsOf(u)) {
            JSONObject gj = group(g, u);
            JSONObject cat = g.getJSONObject("category");
            if (cat == null) {
                joined.add(gj);
            } else {
                JSONObject c = categories.getJSONObject(cat.getString("id"));
                if (c == null) {
                    c = new JSONObject(true);
                    c.putAll(cat);
                    c.put("type", "category");
                    c.put("groups", new JSONArray());
                    categories.put(cat.getString("id"), c);
                    joined.add(c);
                }
                c.getJSONArray("groups").add(gj);
            }
        }
        id.put("joined_groups", joined);
        return id;
    }

    private JSONObject group(JSONObject g, User viewer) {
        int id = g.getIntValue("id");
        return obj("id", id, "name", g.getString("name"), "public", g.getBooleanValue("public"),
                "updates_count", 0, "members_count", store.members(g).size(),
                "api_url", "/api/v1/groups/" + id, "avatar_url", "", "web_url", "/groups/" + id,
                "admin", viewer.admin, "type", "group", "main", g.getBooleanValue("main"),
                "free_leave", g.getBooleanValue("free_leave"), "group_type", g.getBooleanValue("main") ? "main" : "normal");
    }

    JSONObject person(User u) {
        JSONObject d = store.departments.get(u.deptId);
        return obj("id", u.id, "type", "user", "name", u.name, "login_name", u.login, "email", u.email,
                "avatar_url", u.avatarUrl, "cellvoice", u.mobile, "dept_id", u.deptId,
                "dept_code", d == null ? "" : d.getString("code"), "dept_name", d == null ? "" : d.getString("name"),
                "area_code", d == null ? "" : d.getString("area_code"));
    }

    private Object usersByKeys(Req r) throws ApiException {
        String key = r.need("sso_key");
        JSONArray items = new JSONArray();
        for (String v : r.need("key_values").split(",")) {
            for (User u : store.users.values()) {
                if (!v.isEmpty() && v.equals("email".equals(key) ? u.email : "login_name".equals(key) ? u.login : null)) {
                    items.add(person(u));
                }
            }
        }
        return obj("items", items);
    }

    private Object signOut(Req r) {
        synchronized (store) {
            store.accessTokens.values().removeIf(t -> t.refresh.equals(r.token.refresh));
            store.refreshTokens.remove(r.token.refresh);
        }
        r.user.devices.remove(r.path(1));
        return new JSONObject();
    }

    private Object resetPassword(Req r) throws ApiException {
        if (!r.user.password.equals(r.p("current_pwd"))) {
            throw new ApiException(400, "原密码错误");
        }
        r.user.password = r.need("new_pwd");
        return new JSONObject();
    }

    /**
     * The forgotten-password page (MXAPI.resetPassword opens it): the mobile gets an SMS code
     * (GET /api/v1/sms_codes/{mobile}), which sets a new password.
     */
    private Upload resetPage(String notice) {
        Upload page = new Upload();
        page.type = "text/html; charset=utf-8";
        page.data = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>重置密码</title></head><body>"
                + "<p>" + notice + "</p>"
                + "<form method=\"post\" action=\"/password/reset\">"
                + "<input name=\"cellvoice\" placeholder=\"手机号\"> <a href=\"#\" onclick=\"fetch('/api/v1/sms_codes/'"
                + "+document.forms[0].cellvoice.value);return false\">获取验证码</a><br>"
                + "<input name=\"code\" placeholder=\"验证码\"><br><input name=\"new_pwd\" type=\"password\" placeholder=\"新密码\"><br>"
                + "<button type=\"submit\">重置</button></form></body></html>").getBytes(StandardCharsets.UTF_8);
        return page;
    }

    private Object resetForgotten(Req r) throws ApiException {
        String mobile = r.need("cellvoice");
        User u = store.userByMobile(mobile);
        synchronized (store.smsCodes) {
            if (u == null || !r.need("code").equals(store.smsCodes.get(mobile))) {
                return resetPage("验证码错误");
            }
            store.smsCodes.remove(mobile);
        }
        u.password = r.need("new_pwd");
        store.revokeTokens(u);
        return resetPage("密码已重置，请重新登录");
    }

    private Object ocuSsoToken(Req r) throws ApiException {
        JSONObject ocu = ocu(Integer.parseInt(r.path(1)));
        return obj("sso_token", ssoToken(r.user, "ocu:" + ocu.getString("id")));
    }

    private JSONObject ocu(int id) throws ApiException {
        for (JSONObject o : store.ocus) {
            if (o.getIntValue("id") == id || o.getJSONObject("ocu_info").getIntValue("id") == id) {
                return o;
            }
        }
        throw new ApiException(404, "服务号不存在");
    }

    private String ssoToken(User u, String target) {
        String t = store.newSecret(16);
        synchronized (store.ssoTokens) {
            store.ssoTokens.put(t, u.login + ":" + target);
        }
        return t;
    }

    private Object saveAccountInfo(Req r) throws ApiException {
        if (Integer.parseInt(r.path(1)) != r.user.id) {
            throw new ApiException(403, "只能修改自己的资料");
        }
        for (String k : r.params.keySet()) {
            String v = r.p(k);
            if ("cellvoice".equals(k)) {
                r.user.mobile = v;
            } else if ("workvoice".equals(k)) {
                r.user.workPhone = v;
            } else {
                throw new ApiException(400, "不能修改 " + k);
            }
        }
        userChanged(r.user);
        return person(r.user);
    }

    private Object sync(Req r) {
        JSONArray ocus = new JSONArray();
        ocus.addAll(store.ocus);
        JSONArray friends = new JSONArray();
        synchronized (r.user.vips) {
            for (int id : r.user.vips) {
                friends.add(people.contact(store.userById(id)));
            }
        }
        JSONObject subs = obj("apps", apps(r.user.apps), "ocus", ocus, "close_friends", friends);
        JSONArray reply = new JSONArray();
        reply.add(obj("network_id", store.network.getIntValue("id"), "subscriptions", subs));
        return reply;
    }

    private Object uploadAvatar(Req r) throws ApiException {
        Upload f = stored(r, "avatar");
        r.user.avatarUrl = f.name;
        userChanged(r.user);
        JSONArray reply = new JSONArray();
        reply.add(obj("normal_url", f.name, "thumbnail_url", f.name));
        return reply;
    }

    /** The user reloads the own identity; everyone else gets the changed person. */
    void userChanged(User u) {
        server.event(u, "current_user", new JSONObject());
        for (User other : store.users.values()) {
            if (other != u) {
                server.event(other, "user", obj("user", person(u)));
            }
        }
    }

    /** Records a shared file (keys of the kit's FilePO and of a file message) and returns it. */
    JSONObject sharedFile(User creator, String path, String name, String type, long size) {
        int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        JSONObject f = obj("file_id", id, "name", name, "content_type", type, "size", size,
                "download_url", path, "preview_url", path, "thumbnail_url", type.startsWith("image/") ? path : null,
                "catalog", type.startsWith("image/") ? "image" : "file", "creator_id", creator.id,
                "created_at", KitStore.now());
        store.files.add(f);
        chat.keepFile(f);
        return f;
    }

    /** type 1: the files user_id shared, newest first. */
    private Object files(Req r) throws ApiException {
        if (!"1".equals(r.need("type"))) {
            throw new ApiException(400, "不支持的类型");
        }
        int userId = Integer.parseInt(r.need("user_id"));
        JSONArray list = new JSONArray();
        for (JSONObject f : store.files) {
            if (f.getIntValue("creator_id") == userId) {
                list.add(0, f);
            }
        }
        return list;
    }

    /** Keeps the request's first file under /uploads/<kind>/<id>; its name becomes that path. */
    Upload stored(Req r, String kind) throws ApiException {
        if (r.files.isEmpty()) {
            throw new ApiException(400, "没有上传文件");
        }
        Upload f = r.files.get(0);
        String name = r.p("[uploading][]data_file_name") != null ? r.p("[uploading][]data_file_name") : f.fileName;
        String path = "/uploads/" + kind + "/" + store.newId();
        synchronized (store.uploads) {
            store.uploads.put(path, f.data);
            store.uploadTypes.put(path, f.type);
        }
        f.fileName = name;
        f.name = path;
        return f;
    }

    /** A PNG of this text as a QR code, black on white. */
    static Upload qrCode(String text) throws ApiException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            Upload u = new Upload();
            u.type = "image/png";
            u.data = out.toByteArray();
            return u;
        } catch (WriterException | IOException e) {
            throw new ApiException(500, "二维码生成失败");
        }
    }

    private Object download(Req r) throws ApiException {
        String path = "/uploads/" + r.path(1);
        Upload u = new Upload();
        synchronized (store.uploads) {
            u.data = store.uploads.get(path);
            u.type = store.uploadTypes.get(path);
        }
        if (u.data == null) {
            throw new ApiException(404, "文件不存在");
        }
        return u;
    }

    // ---- app store ----

    /** The store's apps with these app ids (all apps, or a user's installed ones). */
    private JSONArray apps(Set<String> appIds) {
        JSONArray list = new JSONArray();
        for (String id : appIds) {
            JSONObject a = new JSONObject(true);
            a.putAll(store.apps.get(id));
            a.remove("size");
            a.remove("created_at");
            a.remove("package");
            a.remove("versions");
            list.add(a);
        }
        return list;
    }

    /** Those of these app ids whose app belongs to the network (0: the home network). */
    private Set<String> ofNetwork(Set<String> appIds, int network) {
        int id = network == 0 ? store.network.getIntValue("id") : network;
        Set<String> in = new java.util.LinkedHashSet<String>();
        for (String appId : appIds) {
            JSONObject a = store.apps.get(appId);
            if (a != null && a.getIntValue("network_id") == id) {
                in.add(appId);
            }
        }
        return in;
    }

    /** An app by its app_id or its numeric id. */
    private JSONObject app(String appId) throws ApiException {
        for (JSONObject a : store.apps.values()) {
            if (appId.equals(a.getString("app_id")) || appId.equals(a.getString("id"))) {
                return a;
            }
        }
        throw new ApiException(404, "应用不存在");
    }

    private Object addApp(Req r) throws ApiException {
        JSONObject a = app(r.need("app_id"));
        if (r.user.apps.add(a.getString("app_id"))) {
            server.event(r.user, "app_store", obj("action", "add", "app_id", a.getString("app_id")));
        }
        return new JSONObject();
    }

    private Object removeApp(Req r) throws ApiException {
        String appId = app(r.path(1)).getString("app_id");
        if (!r.user.apps.remove(appId)) {
            throw new ApiException(404, "应用未安装");
        }
        server.event(r.user, "app_store", obj("action", "delete", "app_id", appId));
        return new JSONObject();
    }

    private Object appSsoToken(Req r) throws ApiException {
        JSONObject a = app(r.need("app_id"));
        return obj("sso_token", ssoToken(r.user, "app:" + a.getString("app_id")));
    }

    /** Counts an event (kind 1: a launch) of an app. */
    private Object analysis(Req r) throws ApiException {
        String appId = app(r.path(2)).getString("app_id");
        synchronized (store.analysis) {
            store.analysis.merge(r.path(1) + ":" + appId, 1, Integer::sum);
        }
        return new JSONObject();
    }

    // ---- collections ----

    private Object addCollection(Req r) throws ApiException {
        String messageId = r.p("message_id");
        JSONObject item = obj("id", store.newId(), "created_at", KitStore.now(), "sender_id", r.user.id);
        JSONObject post = messageId == null ? null : circle.post(r.user, Integer.parseInt(messageId));
        if (post != null) {
            // A circle post, also when the client adds its web and app addresses (its option menu).
            item.put("type", "circle_message");
            item.put("message_id", post.getIntValue("id"));
            item.put("sender_id", post.getIntValue("sender_id"));
            item.put("title", r.p("title") != null ? r.p("title") : post.getJSONObject("body").getString("plain"));
            item.put("url", r.p("url"));
            item.put("app_url", r.p("app_url"));
        } else if (messageId != null && !"0".equals(messageId) && r.p("url") == null) {
            JSONObject m = message(r.user, Integer.parseInt(messageId));
            item.put("type", "message");
            item.put("message_id", m.getIntValue("message_id"));
            item.put("sender_id", m.getIntValue("sender_id"));
            item.put("title", m.getString("body_text"));
            item.put("message", m);
        } else {
            item.put("type", "link");
            item.put("title", r.p("title"));
            item.put("url", r.need("url"));
            item.put("app_url", r.p("app_url"));
            if (messageId != null && !"0".equals(messageId)) {
                item.put("message_id", Integer.parseInt(messageId));
            }
        }
        synchronized (r.user.collections) {
            r.user.collections.add(0, item);
        }
        return item;
    }

    private Object deleteCollection(Req r) throws ApiException {
        int id = Integer.parseInt(r.path(1));
        synchronized (r.user.collections) {
            if (!r.user.collections.removeIf(c -> c.getIntValue("id") == id)) {
                throw new ApiException(404, "收藏不存在");
            }
        }
        return new JSONObject();
    }

    private Object listCollections(Req r) {
        String q = r.p("q");
        long olderThan = r.p("older_than") == null ? Long.MAX_VALUE : Long.parseLong(r.p("older_than"));
        int limit = r.p("limit") == null ? 20 : Integer.parseInt(r.p("limit"));
        JSONArray items = new JSONArray();
        JSONArray refs = new JSONArray();
        Set<Integer> seen = new HashSet<Integer>();
        synchronized (r.user.collections) {
            for (JSONObject c : r.user.collections) {
                long at = java.time.OffsetDateTime.parse(c.getString("created_at")).toEpochSecond();
                String text = c.getString("title") + " " + c.getString("url");
                if (items.size() >= limit || at >= olderThan || (q != null && !text.contains(q))) {
                    continue;
                }
                items.add(c);
                User s = store.userById(c.getIntValue("sender_id"));
                if (s != null && seen.add(s.id)) {
                    refs.add(person(s));
                }
            }
        }
        return obj("references", refs, "items", items);
    }

    // ---- mail ----

    /** The mail server the users' mailboxes live on: the local test mail server's ports. */
    private Object mailServerConfig(Req r) throws ApiException {
        String key = r.path(1);
        User u = null;
        for (User x : store.users.values()) {
            if (key.equals(x.login) || key.equals(x.email)) {
                u = x;
            }
        }
        if (u == null) {
            throw new ApiException(404, "用户不存在");
        }
        String domain = u.email.substring(u.email.indexOf('@') + 1);
        return obj("server_id", domain, "server_name", store.network.getString("name") + "邮箱",
                "mailbox", "127.0.0.1", "mailbox_port", Integer.getInteger("kit.mail.imap.port", 3143),
                "protocol", 1, "mailbox_ssl", 0,
                "smtp", "127.0.0.1", "smtp_port", Integer.getInteger("kit.mail.smtp.port", 3025), "smtp_ssl", 0);
    }

    private JSONObject message(User viewer, int id) throws ApiException {
        return chat.message(viewer, id);
    }

    // ---- helpers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static String sha1Hex(String s) {
        return hex("SHA-1", s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] b) {
        return hex("MD5", b);
    }

    private static String hex(String alg, byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(alg).digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the messaging kit's server (the host the app names in string resource
 * client_conf_http_host) together with its push broker (client_conf_push_host). A plain HTTP
 * server on 127.0.0.1 that serves the kit's JSON API (KitApi) over the in-memory KitStore, checks
 * the Bearer tokens it issued, and pushes events to users through KitPush.
 *
 * In-process (tests): KitServer s = new KitServer().start(); s.baseUrl() is the http host,
 * s.pushUrl() the push host ("ssl://127.0.0.1:<port>"); s.stop().
 * Standalone: java -cp <classes + fastjson + moquette and its jars + stubs/data> stubs.kit.KitServer
 * with -Dkit.http.port / -Dkit.push.port (defaults 18080 / 18883, as in res/values/settings.xml; 0: a free port) and
 * -Dkit.mail.imap.port / -Dkit.mail.smtp.port for the mail server config it hands out.
 */
package stubs.kit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KitServer {

    /** An error reply: the status and the text the kit shows (errors.message). */
    static class ApiException extends Exception {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply with this status and an empty body (e.g. 201 for an upload chunk taken). */
    static final class Status extends ApiException {
        Status(int status) {
            super(status, "");
        }
    }

    /** One request: its path parameters, form/query/multipart values, uploaded files and caller. */
    static final class Req {
        String method, path, host;
        byte[] body;
        Matcher m;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> headers = new HashMap<String, String>();
        final List<Upload> files = new ArrayList<Upload>();
        KitStore.User user;
        KitStore.Token token;
        /** The network the request acts in (header NETWORK-ID); 0: the home network. */
        int network;

        String p(String name) {
            return params.get(name);
        }

        String need(String name) throws ApiException {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new ApiException(400, "缺少参数 " + name);
            }
            return v;
        }

        String path(int group) {
            return m.group(group);
        }
    }

    static final class Upload {
        String name, fileName, type;
        byte[] data;
    }

    interface Handler {
        Object handle(Req r) throws ApiException;
    }

    private static final class Route {
        String method;
        Pattern path;
        boolean auth;
        Handler handler;
    }

    /** Login codes the CRM server handed out (its loginCode), valid as the kit password. */
    private static final Map<String, Set<String>> LOGIN_CODES = new ConcurrentHashMap<String, Set<String>>();

    final KitStore store = new KitStore();
    final KitPush push = new KitPush(store);
    final KitAppStore appStore = new KitAppStore(this, store);
    private final KitApi api;
    private final List<Route> routes = new ArrayList<Route>();
    private final int wantedPort, wantedPushPort;
    private HttpServer http;
    private ExecutorService pool;

    public KitServer() {
        this(0, 0);
    }

    public KitServer(int httpPort, int pushPort) {
        this.wantedPort = httpPort;
        this.wantedPushPort = pushPort;
        api = new KitApi(this, store);
        api.register();
    }

    /** Accepts this code as the password of this login name (the CRM server's single sign-on). */
    public static void acceptLoginCode(String loginName, String code) {
        LOGIN_CODES.computeIfAbsent(loginName, k -> ConcurrentHashMap.newKeySet()).add(code);
    }

    static boolean isLoginCode(String loginName, String code) {
        Set<String> codes = LOGIN_CODES.get(loginName);
        return codes != null && codes.contains(code);
    }

    public synchronized KitServer start() throws IOException {
        push.start(wantedPushPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        push.stop();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for client_conf_http_host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for client_conf_push_host. */
    public String pushUrl() {
        return "ssl://127.0.0.1:" + push.port();
    }

    /** Whether this user's device is connected to the push broker and listens on its channel. */
    public boolean pushListening(String loginName) {
        KitStore.User u = store.userByLogin(loginName);
        return u != null && push.listening(u);
    }

    /**
     * How many times this user's device subscribed to its push channel so far (a new connection
     * subscribes again; with the same client id it replaces the older one).
     */
    public int pushSubscriptions(String loginName) {
        KitStore.User u = store.userByLogin(loginName);
        return u == null ? 0 : push.subscriptions(u);
    }

    /** The phone with this number: the last SMS login code the server sent to it, or null. */
    public String smsCodeSentTo(String mobile) {
        synchronized (store.smsCodes) {
            return store.smsCodes.get(mobile);
        }
    }

    /**
     * The organisation's admin releases the next version of an app of the store (its package,
     * built from org.json, gets the new version); returns the new version code.
     */
    public int publishAppVersion(String appId) {
        try {
            synchronized (store) {
                return appStore.publish(appId);
            }
        } catch (ApiException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * A file the user shared from another device (e.g. the desktop client): kept for download,
     * listed among the user's files and attachable to a message. Returns it as the file list shows it.
     */
    public String shareFileAs(String loginName, String name, String contentType, byte[] data) {
        synchronized (store) {
            String path = "/uploads/files/" + store.newId();
            synchronized (store.uploads) {
                store.uploads.put(path, data);
                store.uploadTypes.put(path, contentType);
            }
            return api.sharedFile(store.userByLogin(loginName), path, name, contentType, data.length).toJSONString();
        }
    }

    /** How many times a patch (smart upgrade) of this app was downloaded. */
    public int patchDownloads(String appId) {
        synchronized (store) {
            Integer n = appStore.patchDownloads.get(appId);
            return n == null ? 0 : n;
        }
    }

    /** Makes every access token issued so far expire (their refresh tokens stay good). */
    public void expireTokens() {
        store.expireAccessTokens();
    }

    /**
     * Another device of this user: runs one API request (e.g. "POST", "/api/v1/conversations",
     * "user_ids", "1001") through the same routes, checks and pushes, and returns the JSON reply.
     * An error reply throws IllegalStateException with its message.
     */
    public String callAs(String loginName, String method, String path, String... params) {
        Req r = new Req();
        r.method = method;
        r.path = path;
        r.user = store.userByLogin(loginName);
        for (int i = 0; i + 1 < params.length; i += 2) {
            r.params.put(params[i], params[i + 1]);
        }
        try {
            for (Route route : routes) {
                r.m = route.path.matcher(path);
                if (route.method.equals(method) && r.m.matches()) {
                    synchronized (store) {
                        return JSON.toJSONString(route.handler.handle(r));
                    }
                }
            }
            throw new ApiException(404, "接口不存在");
        } catch (ApiException e) {
            throw new IllegalStateException(e.status + " " + e.getMessage());
        }
    }

    /**
     * The user's sessions end on the server (e.g. an administrator signed the user out): every
     * access and refresh token is revoked; the devices learn it at their next request.
     */
    public void endSessions(String loginName) {
        KitStore.User u = store.userByLogin(loginName);
        if (u != null) {
            store.revokeTokens(u);
        }
    }

    /** Remote wipe: ends the user's sessions and pushes master_clear to the user's devices. */
    public void masterClear(String loginName) {
        KitStore.User u = store.userByLogin(loginName);
        if (u != null) {
            store.revokeTokens(u);
            event(u, "master_clear", new JSONObject());
        }
    }

    /** Pushes {type, ...fields} to the user's push channel. */
    void event(KitStore.User to, String type, JSONObject fields) {
        JSONObject e = new JSONObject(true);
        e.put("type", type);
        e.putAll(fields);
        push.publish(to, e.toJSONString());
    }

    void on(String method, String regex, boolean auth, Handler h) {
        Route r = new Route();
        r.method = method;
        r.path = Pattern.compile(regex);
        r.auth = auth;
        r.handler = h;
        routes.add(r);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = dispatch(ex);
            if (reply instanceof Upload) {
                Upload f = (Upload) reply;
                ex.getResponseHeaders().set("Content-Type", f.type);
                ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                // A resumed download asks for the rest of the file: "Range: bytes=<from>-".
                String range = ex.getRequestHeaders().getFirst("Range");
                Matcher rm = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range.trim());
                if (rm != null && rm.matches() && Long.parseLong(rm.group(1)) < f.data.length) {
                    int from = Integer.parseInt(rm.group(1));
                    ex.getResponseHeaders().set("Content-Range",
                            "bytes " + from + "-" + (f.data.length - 1) + "/" + f.data.length);
                    send(ex, 206, java.util.Arrays.copyOfRange(f.data, from, f.data.length));
                    return;
                }
                send(ex, 200, f.data);
                return;
            }
        } catch (Status e) {
            send(ex, e.status, new byte[0]);
            return;
        } catch (ApiException e) {
            status = e.status;
            JSONObject err = new JSONObject();
            err.put("message", e.getMessage());
            JSONObject body = new JSONObject();
            body.put("errors", err);
            reply = body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = JSON.parseObject("{\"errors\":{\"message\":\"服务器错误\"}}");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, JSON.toJSONString(reply == null ? new JSONObject() : reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(HttpExchange ex) throws IOException, ApiException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        Route route = null;
        boolean pathKnown = false;
        for (Route candidate : routes) {
            Matcher m = candidate.path.matcher(r.path);
            if (m.matches()) {
                pathKnown = true;
                if (candidate.method.equals(r.method)) {
                    route = candidate;
                    r.m = m;
                    break;
                }
            }
        }
        if (route == null) {
            throw new ApiException(pathKnown ? 405 : 404, "接口不存在");
        }
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        r.body = readAll(ex.getRequestBody());
        String type = r.headers.get("content-type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r.body, type, r);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        if (route.auth) {
            String auth = r.headers.get("authorization");
            String access = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            r.user = store.bearer(access);
            if (r.user == null) {
                throw new ApiException(401, "登录已过期，请重新登录");
            }
            r.token = store.accessTokens.get(access);
            String net = r.headers.get("network-id");
            if (net != null) {
                r.network = net.matches("\\d+") ? Integer.parseInt(net) : -1;
                if (!store.inNetwork(r.user, r.network)) {
                    throw new ApiException(403, "不属于该网络");
                }
            }
        }
        synchronized (store) {
            return route.handler.handle(r);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into text values (params) and files. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Upload u = new Upload();
                    u.name = name.group(1);
                    u.fileName = file.group(1);
                    u.type = ct.find() ? ct.group(1) : "application/octet-stream";
                    u.data = data;
                    r.files.add(u);
                } else {
                    r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    public static void main(String[] args) throws Exception {
        KitServer s = new KitServer(Integer.getInteger("kit.http.port", 18080), Integer.getInteger("kit.push.port", 18883))
                .start();
        System.out.println("kit server: " + s.baseUrl() + "  push: " + s.pushUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}

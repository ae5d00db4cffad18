/*
 * Stand-in for the CRM server's business endpoints: passport (keys, login, token, permissions),
 * about (apps, ad, feedback, upgrade, APK download), channel/opportunity (libraries, detail,
 * claim/release, appointments, follow-ups, search, reminders, creation, sales figures).
 * The nearby (channelaround) and customer-service (csc) endpoints are in CrmNearbyApi.
 * Every JSON answer is the envelope {res_code, res_message, data, total?, extData?}; errors also
 * carry the server's timeMillis.
 */
package stubs.crm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import io.sigpipe.jbsdiff.Diff;

import stubs.crm.CrmServer.Raw;
import stubs.crm.CrmServer.Req;
import stubs.crm.CrmStore.Opp;
import stubs.crm.CrmStore.Session;
import stubs.crm.CrmStore.User;

import static stubs.crm.CrmStore.LIB_CLOSED;
import static stubs.crm.CrmStore.LIB_PRIVATE;
import static stubs.crm.CrmStore.LIB_PUBLIC;
import static stubs.crm.CrmStore.LIB_TEMP;
import static stubs.crm.CrmStore.fmt;

final class CrmApi {

    static final String HOST = "http://crm.example";
    /** A "key" header whose time differs from the server's by more than this gets -1008110. */
    static final long CLOCK_SKEW = 5 * CrmStore.MINUTE;

    interface Handler {
        Object handle(Req r) throws ApiException;
    }

    static final class ApiException extends Exception {
        final String code;
        final Object data;

        ApiException(String code, String message) {
            this(code, message, null);
        }

        ApiException(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    final CrmStore store;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final KeyPair syncKeys;
    private final SecureRandom random = new SecureRandom();
    private final byte[] apk;
    private final String apkMd5;
    /** bsdiff patches from an installed version (key) to the latest APK, made when first asked. */
    private final Map<Integer, byte[]> patches = new HashMap<Integer, byte[]>();
    /**
     * Whether checkUpgrade offers the latest version: off until a test asks, so the main tabs
     * show no upgrade dialog.
     */
    volatile boolean upgradeOffered;
    private byte[] adImage;

    CrmApi(CrmStore store) {
        this.store = store;
        syncKeys = rsaKeyPair(2048);
        apk = apkFor(app().getIntValue("versionCode"));
        apkMd5 = CrmServer.md5Hex(apk);
        registerAccount();
        registerOpportunities();
        new CrmNearbyApi(this).register();
    }

    void on(String path, boolean auth, Handler h) {
        routes.put(path, new Route(auth, h));
    }

    Object dispatch(Req r) {
        long now = System.currentTimeMillis();
        synchronized (store) {
            store.sweep(now);
            String header = r.headers.get("key");
            String deviceKey = store.deviceKeys.get(CrmServer.imei(r));
            if (header != null && deviceKey != null) {
                try {
                    String plain = CrmServer.aesDecrypt(deviceKey, URLDecoder.decode(header, "UTF-8"));
                    r.aesKey = deviceKey;
                    Matcher m = Pattern.compile("^(\\d+)").matcher(plain);
                    if (!m.find() || Math.abs(Long.parseLong(m.group(1)) - now) > CLOCK_SKEW) {
                        return error("-1008110", "手机时间与服务器时间不一致", null);
                    }
                } catch (Exception ignored) {
                    // a key from an earlier sync: answer in plain text
                }
            }
            Route route = routes.get(r.path);
            if (route == null) {
                Raw raw = new Raw();
                raw.status = 404;
                raw.reason = "Not Found";
                raw.contentType = "text/plain;charset=UTF-8";
                raw.body = ("no such endpoint: " + r.path).getBytes(StandardCharsets.UTF_8);
                return raw;
            }
            try {
                if (route.auth) {
                    Session s = store.session(r.p("token"), now);
                    String name = r.p("userName").trim();
                    if (s == null || (name.length() > 0 && store.user(name) != s.user)) {
                        throw new ApiException("-1008039", "您的登录信息已过期，请重新登录！");
                    }
                    r.session = s;
                    r.user = s.user;
                }
                return route.handler.handle(r);
            } catch (ApiException e) {
                return error(e.code, e.getMessage(), e.data);
            }
        }
    }

    // ---- envelope ----

    static JSONObject ok(Object data) {
        JSONObject j = new JSONObject(true);
        j.put("res_code", "0");
        j.put("res_message", "成功");
        j.put("data", data);
        return j;
    }

    static JSONObject ok(String message, Object data) {
        JSONObject j = ok(data);
        j.put("res_message", message);
        return j;
    }

    static JSONObject page(List<JSONObject> all, int pageNo, int pageSize) {
        JSONObject j = ok(slice(all, pageNo, pageSize));
        j.put("total", all.size());
        return j;
    }

    static JSONObject error(String code, String message, Object data) {
        JSONObject j = new JSONObject(true);
        j.put("res_code", code);
        j.put("res_message", message);
        j.put("timeMillis", System.currentTimeMillis());
        if (data != null) {
            j.put("data", data);
        }
        return j;
    }

    static List<JSONObject> slice(List<JSONObject> all, int pageNo, int pageSize) {
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        if (pageSize <= 0 || from >= all.size()) {
            return new ArrayList<JSONObject>();
        }
        return new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static JSONObject obj(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    static String need(Req r, String key) throws ApiException {
        String v = r.p(key).trim();
        if (v.isEmpty()) {
            throw new ApiException("-1008003", "缺少参数" + key);
        }
        return v;
    }

    JSONObject app() {
        return store.dict.getJSONObject("app");
    }

    String apkUrl() {
        return HOST + "/download/qudao-" + app().getString("versionName") + ".apk";
    }

    // ---- passport and about ----

    private void registerAccount() {
        on("/passport/getPubKey", false, r -> ok(obj("pubKey", CrmServer.publicKeyText(syncKeys.getPublic()))));
        on("/passport/syncUserKey", false, r -> {
            try {
                String key = CrmServer.rsaDecrypt(syncKeys.getPrivate(), need(r, "userKey"));
                store.deviceKeys.put(CrmServer.imei(r), key);
                return ok("密钥同步成功", null);
            } catch (ApiException e) {
                throw e;
            } catch (Exception e) {
                throw new ApiException("-1008001", "密钥同步失败");
            }
        });
        on("/passport/loginInit", false, r -> {
            long now = System.currentTimeMillis();
            for (Iterator<Map.Entry<String, Long>> it = store.initKeyTimes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Long> e = it.next();
                if (now - e.getValue() > 10 * CrmStore.MINUTE) {
                    store.initKeys.remove(e.getKey());
                    it.remove();
                }
            }
            KeyPair kp = rsaKeyPair(1024);
            String initKey = CrmServer.publicKeyText(kp.getPublic());
            store.initKeys.put(CrmServer.sha1Hex(initKey), kp);
            store.initKeyTimes.put(CrmServer.sha1Hex(initKey), now);
            JSONObject d = versionInfo();
            d.put("initKey", initKey);
            d.put("versionShow", app().getString("versionName"));
            return ok(d);
        });
        on("/passport/channelLogin", false, r -> {
            String puKey = need(r, "puKey");
            KeyPair kp = store.initKeys.remove(puKey);
            store.initKeyTimes.remove(puKey);
            if (kp == null) {
                throw new ApiException("-1008120", "登录已失效，请重新登录");
            }
            User u = store.user(r.p("userName"));
            String password;
            try {
                password = CrmServer.rsaDecrypt(kp.getPrivate(), need(r, "password"));
            } catch (ApiException e) {
                throw e;
            } catch (Exception e) {
                throw new ApiException("-1008121", "用户名或密码错误");
            }
            if (u == null || !u.password.equals(password)) {
                throw new ApiException("-1008121", "用户名或密码错误");
            }
            Session s = new Session();
            s.user = u;
            s.token = "t" + hex(16);
            s.loginCode = hex(12);
            s.expires = System.currentTimeMillis() + CrmStore.TOKEN_TTL;
            store.sessions.put(s.token, s);
            // The app signs in to the kit with this login code; both stand-ins run in one JVM.
            stubs.kit.KitServer.acceptLoginCode(u.userName, s.loginCode);
            JSONObject d = obj("token", s.token, "ownerId", u.bspId, "bspId", u.bspId, "loginCode", s.loginCode,
                    "mobile", u.mobile, "lineACL", String.join(",", u.apps), "isStaff", u.isStaff,
                    "realName", u.realName, "localName", u.localName, "empClassify", "1", "cityId", u.cityId,
                    "cscProductLine", "", "houseRole", "", "cardType", "1", "mxUserName", u.userName,
                    "crmDicVersion", 1);
            JSONObject crmInit = crmInit(u);
            JSONArray salesMan = new JSONArray();
            for (User o : store.users.values()) {
                if (o.deptId.equals(u.deptId)) {
                    salesMan.add(obj("bspId", o.bspId, "realName", o.realName, "userName", o.userName));
                }
            }
            crmInit.put("salesMan", salesMan);
            d.put("crmInit", crmInit);
            d.put("bspInit", bspInit(u));
            return ok("登录成功", d);
        });
        on("/passport/channelValidateToken", false, r -> {
            Session s = store.session(r.p("token"), System.currentTimeMillis());
            if (s == null || store.user(r.p("userName")) != s.user) {
                throw new ApiException("-1008039", "您的登录信息已过期，请重新登录！");
            }
            s.expires = System.currentTimeMillis() + CrmStore.TOKEN_TTL;
            JSONObject d = versionInfo();
            d.put("tokenValid", 1);
            d.put("isStaff", s.user.isStaff);
            d.put("crmInit", crmInit(s.user));
            d.put("bspInit", bspInit(s.user));
            return ok(d);
        });
        on("/passport/getIndexPermission", true, r -> {
            JSONArray list = new JSONArray();
            for (String a : r.user.apps) {
                list.add(obj("appId", a, "permissionTag", r.user.permissions.contains(a) ? a : ""));
            }
            return ok(list);
        });
        on("/about/getAvailableApp", true, r -> ok(obj("availableApp", r.user.availableApps)));
        on("/about/ad", false, r -> {
            JSONArray ads = new JSONArray();
            for (Object a : store.dict.getJSONArray("ads")) {
                ads.add(HOST + a);
            }
            return ok(obj("ads", ads));
        });
        on("/daojia/qudao/report", false, r -> {
            store.daojiaReports.add(obj("userName", r.p("userName"), "time", fmt(System.currentTimeMillis())));
            return ok(null);
        });
        on("/about/feedback", true, r -> {
            store.feedback.add(obj("userName", r.user.userName, "bspId", r.p("userId"), "phoneNo", r.p("phoneNo"),
                    "phoneModel", r.p("phoneModel"), "content", need(r, "content"),
                    "time", fmt(System.currentTimeMillis())));
            return ok("感谢您的反馈", null);
        });
        // UpgradeService.checkUpgrade: appId, versionCode (the installed one). An installed
        // version older than the latest also gets a patch (smart) upgrade: smart_url/smart_size
        // name the bsdiff patch that turns the installed APK into the latest, whose MD5 is the
        // fingerprint. Only while upgradeOffered; else the installed version is the latest.
        on("/about/checkUpgrade", false, r -> {
            JSONObject a = app();
            int latest = a.getIntValue("versionCode");
            int installed = r.pi("versionCode", 0);
            boolean need = upgradeOffered && installed < latest;
            byte[] patch = need && installed > 0 ? patchFrom(installed) : null;
            return ok(obj("needUpgrade", need, "app_name", a.getString("appName"), "version_code", latest,
                    "version", a.getString("versionName"), "upgrade_url", apkUrl(),
                    "smartUpgrade", patch != null, "smart_url", patch != null ? patchUrl(installed) : "",
                    "smart_size", patch != null ? patch.length : 0,
                    "fingerprint", apkMd5, "mandatoryUpgrade", "y".equals(a.getString("forceUpgrade")),
                    "description", a.getString("content"), "updateTime", a.getString("updateTime"),
                    "size", apk.length));
        });
        on("/download/qudao-" + app().getString("versionName") + ".apk", false,
                r -> bytes(r, apk, "application/vnd.android.package-archive"));
        on("/download/patch", false, this::downloadPatch);
        on("/static/ad/splash1.png", false, r -> bytes(r, adImage(), "image/png"));
        on("/channel/oppImage", false, r -> {
            byte[] img = store.images.get(r.p("id"));
            if (img == null) {
                Raw raw = new Raw();
                raw.status = 404;
                raw.reason = "Not Found";
                return raw;
            }
            return bytes(r, img, "image/jpeg");
        });
        // The DaoJia home page shown in the app's WebView (GET https://home.example/home/index?...).
        on("/home/index", false, r -> {
            Raw raw = new Raw();
            raw.contentType = "text/html;charset=UTF-8";
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>到家</title></head><body><h1>到家服务</h1><ul>");
            for (String s : new String[]{"家庭保洁", "搬家拉货", "家电维修", "管道疏通"}) {
                b.append("<li>").append(s).append("</li>");
            }
            b.append("</ul><p>channel=").append(escape(r.p("channel"))).append("</p></body></html>");
            raw.body = b.toString().getBytes(StandardCharsets.UTF_8);
            return raw;
        });
    }

    /**
     * GET /download/patch?from=N: the bsdiff patch (BSDIFF40, as jbsdiff writes and the client's
     * Patcher applies) from the APK of installed version N to the latest APK. 404 for a version
     * that has no patch (none, or not older than the latest).
     */
    private Object downloadPatch(Req r) {
        int from = r.pi("from", 0);
        if (from <= 0 || from >= app().getIntValue("versionCode")) {
            Raw raw = new Raw();
            raw.status = 404;
            raw.reason = "Not Found";
            raw.contentType = "text/plain;charset=UTF-8";
            raw.body = ("no patch from version " + r.p("from")).getBytes(StandardCharsets.UTF_8);
            return raw;
        }
        return bytes(r, patchFrom(from), "application/octet-stream");
    }

    String patchUrl(int from) {
        return HOST + "/download/patch?from=" + from;
    }

    /** The patch from the APK of an installed version to the latest one (made once, then kept). */
    synchronized byte[] patchFrom(int installed) {
        byte[] patch = patches.get(installed);
        if (patch == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Diff.diff(apkFor(installed), apk, out);
                patch = out.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException("bsdiff failed", e);
            }
            patches.put(installed, patch);
        }
        return patch;
    }

    private JSONObject versionInfo() {
        JSONObject a = app();
        return obj("version", a.getIntValue("versionCode"), "content", a.getString("content"),
                "url2", apkUrl(), "forceUpgrade", a.getString("forceUpgrade"));
    }

    private JSONObject crmInit(User u) {
        return obj("productLines", productLines(u), "userCities", cities(u));
    }

    private JSONObject bspInit(User u) {
        return obj("staffLevel", u.staffLevel, "orgId", u.deptId, "gender", u.gender, "orgName", u.deptName,
                "hasSubOrg", u.hasSubOrg);
    }

    JSONObject productLines(User u) {
        JSONObject m = new JSONObject(true);
        for (String id : u.productLineIds) {
            m.put(id, store.productLineName(id));
        }
        return m;
    }

    JSONObject cities(User u) {
        JSONObject m = new JSONObject(true);
        for (String id : u.cityIds) {
            m.put(id, store.cityName(id));
        }
        return m;
    }

    /** Whole or ranged (Range: bytes=a-b, a-, -n) answer for a GET of a file. */
    static Raw bytes(Req r, byte[] data, String type) {
        Raw raw = new Raw();
        raw.contentType = type;
        raw.headers.put("Accept-Ranges", "bytes");
        String range = r.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            raw.body = data;
            return raw;
        }
        String spec = range.substring(6).split(",")[0].trim();
        long len = data.length, start, end;
        try {
            if (spec.startsWith("-")) {
                start = Math.max(0, len - Long.parseLong(spec.substring(1)));
                end = len - 1;
            } else {
                String[] se = spec.split("-", 2);
                start = Long.parseLong(se[0]);
                end = se.length < 2 || se[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(se[1]), len - 1);
            }
        } catch (NumberFormatException e) {
            start = len;
            end = 0;
        }
        if (start >= len || start > end) {
            raw.status = 416;
            raw.reason = "Range Not Satisfiable";
            raw.headers.put("Content-Range", "bytes */" + len);
            return raw;
        }
        raw.status = 206;
        raw.reason = "Partial Content";
        raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
        raw.body = Arrays.copyOfRange(data, (int) start, (int) end + 1);
        return raw;
    }

    // ---- channel / opportunity ----

    private void registerOpportunities() {
        on("/channel/getChargePlAndCity", true, r -> {
            JSONArray a = new JSONArray();
            a.add(obj("pl", productLines(r.user), "city", cities(r.user)));
            return ok(a);
        });
        on("/channel/getDataSource", true, r -> {
            JSONArray a = new JSONArray();
            a.add(store.dict.getJSONObject("dataSources"));
            return ok(a);
        });
        on("/channel/getCustomerCount", true, r -> {
            JSONArray a = new JSONArray();
            a.add(obj("40020", r.user.privateQuota, "40010", r.user.tempQuota));
            return ok(a);
        });
        on("/opportunity/getRepertoryInfo", true, r -> ok(obj("privateTotal", store.countIn(r.user, LIB_PRIVATE),
                "privateUseable", r.user.privateQuota, "tmpTotal", store.countIn(r.user, LIB_TEMP),
                "tmpUseable", r.user.tempQuota)));
        on("/channel/getSalesOpps", true, r -> libraryList(r, libOrFail(r.p("conditionType"))));
        on("/channel/getOpenseaListInfo", true, r -> {
            String c = r.p("conditionType");
            return libraryList(r, c.isEmpty() ? LIB_CLOSED : libOrFail(c));
        });
        on("/channel/getOpportunityDetailInfo", true, r -> {
            Opp o = visible(r.user, need(r, "opportunityId"));
            o.hitTimes++;
            JSONArray a = new JSONArray();
            a.add(baseInfo(o, r.user));
            return ok(a);
        });
        on("/channel/getOpportunityBasic", true, r -> ok(baseInfo(visible(r.user, need(r, "opportunityId")), r.user)));
        on("/channel/bindOpportunity", true, r -> {
            String msg = bind(r.user, opp(need(r, "opportunityId")), CrmStore.libOf(r.p("type")));
            return ok(msg, msg);
        });
        on("/channel/releaseOpportunity", true, r -> {
            Opp o = own(r.user, need(r, "opportunityId"));
            if (o.lib != LIB_TEMP && o.lib != LIB_PRIVATE) {
                throw new ApiException("-1008107", "该商机不能释放");
            }
            store.release(o, System.currentTimeMillis());
            return ok("释放成功", null);
        });
        on("/channel/bindTmpToPrivate", true, r -> {
            Opp o = own(r.user, need(r, "opportunityId"));
            if (o.lib != LIB_TEMP) {
                throw new ApiException("-1008107", "只有临时库商机可以转私有库");
            }
            checkQuota(r.user, LIB_PRIVATE);
            long now = System.currentTimeMillis();
            o.lib = LIB_PRIVATE;
            o.assign = "bind";
            o.bindTime = now;
            o.protectUntil = now + CrmStore.PRIVATE_PROTECT;
            o.refreshTime = o.updateTime = now;
            return ok("转入私有库成功", null);
        });
        on("/channel/createAppiontment", true, r -> {
            Opp o = own(r.user, need(r, "soId"));
            if (o.lib != LIB_TEMP && o.lib != LIB_PRIVATE) {
                throw new ApiException("-1008107", "该商机不能预约");
            }
            long when;
            try {
                when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(need(r, "appDate")).getTime();
            } catch (ParseException e) {
                throw new ApiException("-1008003", "预约时间格式错误");
            }
            long now = System.currentTimeMillis();
            if (when <= now) {
                throw new ApiException("-1008107", "预约时间必须晚于当前时间");
            }
            o.appointmentTime = when;
            o.appointmentCreated = now;
            o.appointmentNote = r.p("appNote");
            o.noticeMin = r.pi("noticeMin", 30);
            o.orderId = store.nextSeq();
            o.updateTime = now;
            return ok("预约成功", obj("orderId", o.orderId));
        });
        on("/channel/cancelAppiontment", true, r -> {
            Opp o = own(r.user, need(r, "opportunityId"));
            String orderId = r.p("orderId");
            if (o.appointmentTime == 0 || (!orderId.isEmpty() && !orderId.equals("0")
                    && !orderId.equals(String.valueOf(o.orderId)))) {
                throw new ApiException("-1008107", "该商机没有此预约");
            }
            store.clearAppointment(o);
            o.updateTime = System.currentTimeMillis();
            return ok("取消预约成功", null);
        });
        on("/channel/getAppiontment", true, r -> {
            long now = System.currentTimeMillis();
            List<Opp> list = new ArrayList<Opp>();
            for (Opp o : store.opps.values()) {
                if (r.user.bspId.equals(o.ownerId) && o.appointmentTime > 0) {
                    list.add(o);
                }
            }
            list.sort(Comparator.comparingLong(o -> o.appointmentTime));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Opp o : list) {
                JSONObject j = listItem(o, now);
                j.put("appointmentTime", fmt(o.appointmentTime));
                j.put("remindTime", fmt(o.appointmentTime - o.noticeMin * CrmStore.MINUTE));
                j.put("telephone", o.telephone);
                j.put("orderTime", fmt(o.appointmentCreated));
                items.add(j);
            }
            return page(items, r.pi("pageNo", 1), r.pi("pageSize", 10));
        });
        on("/channel/getToBeReleaseListFO", true, r -> {
            long now = System.currentTimeMillis();
            int protect = CrmStore.libOf(r.p("protectType"));
            String release = r.p("releaseType");
            List<Opp> list = new ArrayList<Opp>();
            for (Opp o : store.opps.values()) {
                if (r.user.bspId.equals(o.ownerId) && toBeReleased(o, now)
                        && (protect < 0 || o.lib == protect)
                        && (!"40004".equals(release) || "bind".equals(o.assign))
                        && (!"40005".equals(release) || "system".equals(o.assign))) {
                    list.add(o);
                }
            }
            list.sort(Comparator.comparingLong(o -> o.protectUntil));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Opp o : list) {
                items.add(listItem(o, now));
            }
            return page(items, r.pi("pageNo", 1), r.pi("pageSize", 10));
        });
        // ClientTabActivity.loadAlertCount (its call is in that missing class): counts for the user.
        on("/channel/getAlertCountForDLS", true, r -> {
            long now = System.currentTimeMillis();
            int release = 0, order = 0;
            for (Opp o : store.opps.values()) {
                if (r.user.bspId.equals(o.ownerId)) {
                    if (toBeReleased(o, now)) {
                        release++;
                    }
                    if (o.appointmentTime > now) {
                        order++;
                    }
                }
            }
            return ok(obj("totalRemindNumber", release + order, "toBeReleaseNumber", release,
                    "recommendNumber", 0, "gatheringNumber", 0, "orderNumber", order, "oaCount", 0));
        });
        on("/channel/followOpportunity", true, r -> {
            String id = r.p("soId").isEmpty() ? need(r, "opportunityId") : r.p("soId");
            Opp o = own(r.user, id);
            if (o.lib != LIB_TEMP && o.lib != LIB_PRIVATE) {
                throw new ApiException("-1008107", "该商机不能跟进");
            }
            String trace = r.p("traceResult").isEmpty() ? r.p("followTag") : r.p("traceResult");
            if (!Arrays.asList("18010", "18030", "18050", "18020", "18040").contains(trace)) {
                throw new ApiException("-1008003", "请选择完成度");
            }
            o.traceResult = trace;
            o.stageId = r.pi("traceType", o.stageId);
            o.levelId = r.pi("traceFlag", o.levelId);
            long now = System.currentTimeMillis();
            o.refreshTime = o.updateTime = now;
            String remark = r.p("remark").isEmpty() ? r.p("followRemarks") : r.p("remark");
            store.addActivity(o, r.user, now, remark, trace, o.stageId);
            return ok("跟进成功", null);
        });
        on("/opportunity/updateCustomerInfo", true, r -> {
            String customerId = need(r, "customerId");
            for (Opp o : store.opps.values()) {
                if (customerId.equals(o.customerId)) {
                    if (!r.user.bspId.equals(o.ownerId)) {
                        throw bound(o);
                    }
                    if (!r.p("name").trim().isEmpty()) {
                        o.name = r.p("name").trim();
                    }
                    if (!r.p("telephone").trim().isEmpty()) {
                        o.telephone = r.p("telephone").trim();
                    }
                    if (!r.p("custTypeId").isEmpty()) {
                        o.custTypeId = r.p("custTypeId");
                    }
                    o.updateTime = System.currentTimeMillis();
                    return ok("修改成功", null);
                }
            }
            throw new ApiException("-1008002", "客户不存在");
        });
        on("/channel/searchOpportunity", true, r -> {
            String field = r.p("queryName");
            String value = need(r, "queryValue").toLowerCase();
            long now = System.currentTimeMillis();
            List<Opp> list = new ArrayList<Opp>();
            for (Opp o : store.opps.values()) {
                String v = "customerTel".equals(field) ? o.telephone
                        : "user58Name".equals(field) ? o.user58
                        : "userGJName".equals(field) ? o.gj : o.name;
                if (v != null && v.toLowerCase().contains(value)) {
                    list.add(o);
                }
            }
            if (list.isEmpty()) {
                throw new ApiException("-1008002", "没有找到相关商机");
            }
            list.sort((a, b) -> Long.compare(b.refreshTime, a.refreshTime));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Opp o : list) {
                items.add(listItem(o, now));
            }
            return page(items, r.pi("pageNo", 1), r.pi("pageSize", 10));
        });
        Handler create = r -> ok("录入成功", obj("oppId", create(r).id));
        on("/channel/createOpportunity", true, create);
        on("/channelaround/createOpportunity", true, create);
        // UploadService: the same form as createOpportunity, multipart with the card images (cardPic).
        on("/uploadCardPic", true, r -> {
            Opp o = create(r);
            for (byte[] img : r.files.values()) {
                String id = "img" + store.nextSeq();
                store.images.put(id, img);
                o.imgs.add(HOST + "/channel/oppImage?id=" + id);
            }
            return ok("录入成功", obj("oppId", o.id));
        });
        Handler names = r -> {
            User u = store.userByBsp(need(r, "ownerId"));
            if (u == null) {
                throw new ApiException("-1008002", "用户不存在");
            }
            return ok(obj("oaName", u.userName, "realName", u.realName));
        };
        on("/opportunity/getNamesByOwnerId", true, names);
        on("/channelaround/getNamesByOwnerId", true, names);
        on("/opportunity/getUserNameByBspId", true, r -> {
            User u = store.userByBsp(need(r, "bspId"));
            if (u == null) {
                throw new ApiException("-1008002", "用户不存在");
            }
            return ok(obj("userName", u.userName));
        });
        on("/opportunity/getLastContactPhoneInfo", true, r -> {
            Opp o = visible(r.user, need(r, "opportunityId"));
            return ok(obj("phoneNo", o.telephone, "contactName", o.contactName));
        });
        on("/channel/getSalesRank", true, r -> {
            int[] ym = yearMonth(r.p("vDate"));
            List<User> all = new ArrayList<User>(store.users.values());
            List<User> dept = new ArrayList<User>();
            for (User u : all) {
                if (u.deptId.equals(r.user.deptId)) {
                    dept.add(u);
                }
            }
            return ok(obj("data", obj("companyRank", String.valueOf(rank(r.user, all, ym[0], ym[1])),
                    "deptRank", String.valueOf(rank(r.user, dept, ym[0], ym[1])))));
        });
        on("/channel/getSalesAchievement", true, r -> {
            int[] ym = yearMonth(r.p("vDate"));
            JSONArray list = new JSONArray();
            List<User> all = new ArrayList<User>(store.users.values());
            for (int m = 1; m <= ym[1]; m++) {
                list.add(obj("allOrderAmount", amount(r.user, ym[0], m),
                        "vMonth", String.format("%04d-%02d", ym[0], m),
                        "rank", String.valueOf(rank(r.user, all, ym[0], m)), "saleId", r.user.bspId,
                        "saleRealName", r.user.realName, "saleUserName", r.user.userName));
            }
            return ok(obj("data", list));
        });
    }

    private JSONObject libraryList(Req r, int lib) {
        long now = System.currentTimeMillis();
        User u = r.user;
        String source = r.p("dataSource"), process = r.p("processType"), city = r.p("cityId");
        List<Opp> list = new ArrayList<Opp>();
        int mine = 0;
        for (Opp o : store.opps.values()) {
            boolean inLib = o.lib == lib && (lib == LIB_PUBLIC || u.bspId.equals(o.ownerId));
            if (!inLib) {
                continue;
            }
            mine++;
            if ((source.isEmpty() || "16000".equals(source) || source.equals(o.dataSource))
                    && (process.isEmpty() || "18000".equals(process) || process.equals(o.traceResult))
                    && (city.isEmpty() || city.equals(o.cityId))) {
                list.add(o);
            }
        }
        Comparator<Opp> byRefresh = (a, b) -> Long.compare(b.refreshTime, a.refreshTime);
        switch (r.p("tabType")) {
            case "30010": // last follow-up first
                list.sort((a, b) -> Long.compare(b.followTime, a.followTime));
                break;
            case "30011": // soonest release first
                list.sort(Comparator.comparingLong(o -> o.protectUntil));
                break;
            case "30023": // latest released to the pool first
                list.sort((a, b) -> Long.compare(b.lastReleasedTime, a.lastReleasedTime));
                break;
            case "30024": // newest first
                list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
                break;
            default: // 30012 / 30022: latest refresh first
                list.sort(byRefresh);
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Opp o : list) {
            items.add(listItem(o, now));
        }
        JSONObject j = page(items, r.pi("pageNo", 1), r.pi("pageSize", 10));
        j.put("customerTotal", mine);
        return j;
    }

    private static int libOrFail(String conditionType) throws ApiException {
        int lib = CrmStore.libOf(conditionType);
        if (lib < 0) {
            throw new ApiException("-1008003", "conditionType错误");
        }
        return lib;
    }

    static boolean toBeReleased(Opp o, long now) {
        return (o.lib == LIB_TEMP || o.lib == LIB_PRIVATE) && o.protectUntil > 0
                && o.protectUntil - now <= CrmStore.TBR_WINDOW;
    }

    Opp opp(String id) throws ApiException {
        Opp o = store.opps.get(id);
        if (o == null) {
            throw new ApiException("-1008002", "商机不存在");
        }
        return o;
    }

    /** The opportunity, unless it is held by another user (-1008109 with who holds it). */
    Opp visible(User u, String id) throws ApiException {
        Opp o = opp(id);
        if (o.owned() && !o.ownerId.equals(u.bspId)) {
            throw bound(o);
        }
        return o;
    }

    Opp own(User u, String id) throws ApiException {
        Opp o = visible(u, id);
        if (!o.owned()) {
            throw new ApiException("-1008107", "该商机不在您的库中");
        }
        return o;
    }

    ApiException bound(Opp o) {
        User owner = store.userByBsp(o.ownerId);
        String real = owner == null ? "" : owner.realName, oa = owner == null ? "" : owner.userName;
        return new ApiException("-1008109", "该商机已被" + real + "绑定", obj("realName", real, "oaName", oa));
    }

    void checkQuota(User u, int lib) throws ApiException {
        if (store.countIn(u, lib) >= store.quota(u, lib)) {
            throw new ApiException("-1008105", CrmStore.libName(lib) + "已满，请先释放商机");
        }
    }

    /** Claims a public-pool opportunity into the user's temp or private library. */
    String bind(User u, Opp o, int lib) throws ApiException {
        if (lib != LIB_TEMP && lib != LIB_PRIVATE) {
            throw new ApiException("-1008003", "请选择临时库或私有库");
        }
        if (o.owned()) {
            if (o.ownerId.equals(u.bspId)) {
                throw new ApiException("-1008107", "该商机已在您的" + CrmStore.libName(o.lib));
            }
            throw bound(o);
        }
        if (o.lib != LIB_PUBLIC) {
            throw new ApiException("-1008107", "该商机不能领取");
        }
        checkQuota(u, lib);
        long now = System.currentTimeMillis();
        o.lib = lib;
        o.ownerId = u.bspId;
        o.assign = "bind";
        o.bindTime = now;
        o.protectUntil = now + (lib == LIB_TEMP ? CrmStore.TEMP_PROTECT : CrmStore.PRIVATE_PROTECT);
        o.refreshTime = o.updateTime = now;
        return "领取成功，已放入" + CrmStore.libName(lib);
    }

    private Opp create(Req r) throws ApiException {
        User u = r.user;
        String name = need(r, "companyName"), tel = need(r, "contactTel");
        int lib = CrmStore.libOf(r.p("libraryTypeId"));
        if (lib != LIB_TEMP && lib != LIB_PRIVATE) {
            throw new ApiException("-1008003", "请选择临时库或私有库");
        }
        if (store.productLineName(need(r, "productLine")) == null || store.cityName(need(r, "cityId")) == null) {
            throw new ApiException("-1008003", "城市或产品线错误");
        }
        for (Opp o : store.opps.values()) {
            if (o.name.equalsIgnoreCase(name) || o.telephone.equals(tel)) {
                String who = o.owned() && store.userByBsp(o.ownerId) != null
                        ? "，当前在" + store.userByBsp(o.ownerId).realName + "的" + CrmStore.libName(o.lib)
                        : "，当前在" + CrmStore.libName(o.lib);
                throw new ApiException("-1008106", "该商机已存在" + who, obj("oppId", o.id));
            }
        }
        checkQuota(u, lib);
        long now = System.currentTimeMillis();
        Opp o = new Opp();
        o.id = "4" + store.nextSeq();
        o.name = name;
        o.customerId = "cu" + o.id;
        o.contactName = r.p("contactName");
        o.telephone = tel;
        o.address = r.p("address");
        o.cityId = r.p("cityId");
        o.productLineId = r.p("productLine");
        o.lat = coordinate(r.p("latitude"));
        o.lng = coordinate(r.p("longitude"));
        o.dataSource = "7";
        o.custTypeId = "1".equals(r.p("userType")) ? "1" : "0";
        o.lib = lib;
        o.ownerId = u.bspId;
        o.createTime = o.updateTime = o.refreshTime = o.bindTime = now;
        o.protectUntil = now + (lib == LIB_TEMP ? CrmStore.TEMP_PROTECT : CrmStore.PRIVATE_PROTECT);
        store.opps.put(o.id, o);
        return o;
    }

    private static Double coordinate(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return d <= 0 ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- sales figures ----

    private double amount(User u, int year, int month) {
        Calendar c = Calendar.getInstance();
        double sum = 0;
        for (Opp o : store.opps.values()) {
            if (o.lib == LIB_CLOSED && u.bspId.equals(o.ownerId) && o.orderTime > 0) {
                c.setTimeInMillis(o.orderTime);
                if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                    sum += o.orderAmount;
                }
            }
        }
        return sum;
    }

    private int rank(User u, List<User> among, int year, int month) {
        double mine = amount(u, year, month);
        int rank = 1;
        for (User o : among) {
            if (amount(o, year, month) > mine) {
                rank++;
            }
        }
        return rank;
    }

    /** Year and month of a vDate such as 2024-06-01 or 20240601; today when unreadable. */
    private static int[] yearMonth(String vDate) {
        Matcher m = Pattern.compile("^(\\d{4})\\D?(\\d{2})").matcher(vDate.trim());
        if (m.find()) {
            int month = Integer.parseInt(m.group(2));
            if (month >= 1 && month <= 12) {
                return new int[]{Integer.parseInt(m.group(1)), month};
            }
        }
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1};
    }

    // ---- JSON views of an opportunity ----

    JSONObject listItem(Opp o, long now) {
        String stage = CrmStore.stageName(o), lib = CrmStore.libName(o.lib);
        return obj("id", o.id, "name", o.name, "opportunityId", o.id, "opportunityName", o.name,
                "customerName", o.name, "opportunityStage", stage, "stageName", stage, "libraryType", lib,
                "libraryTypeName", lib, "refreshTime", fmt(o.refreshTime), "oppSource", o.dataSource,
                "opportunityAddress", o.address, "distance", 0, "latitude", str(o.lat), "longitude", str(o.lng),
                "ownerId", o.ownerId, "tel", o.telephone, "address", o.address, "businessTime", o.businessTime,
                "cityId", o.cityId, "productLineId", o.productLineId, "tbrTag", toBeReleased(o, now) ? 1 : 0,
                "datetbr", fmt(o.protectUntil));
    }

    JSONObject baseInfo(Opp o, User viewer) {
        boolean mine = viewer.bspId.equals(o.ownerId);
        boolean held = mine && (o.lib == LIB_TEMP || o.lib == LIB_PRIVATE);
        boolean privFull = store.countIn(viewer, LIB_PRIVATE) >= viewer.privateQuota;
        boolean tempFull = store.countIn(viewer, LIB_TEMP) >= viewer.tempQuota;
        User owner = store.userByBsp(o.ownerId);
        String lib = CrmStore.libName(o.lib);
        JSONObject j = obj("id", o.id, "basicLeadId", o.id, "customerId", o.customerId, "customerName", o.name,
                "telephone", o.telephone, "custTypeId", o.custTypeId, "cityId", o.cityId,
                "cityName", store.cityName(o.cityId), "productLineId", o.productLineId,
                "productLineName", store.productLineName(o.productLineId),
                "industryName", store.categoryName(o.catId), "cateTwoName", store.categoryName(o.catId),
                "ownerId", o.ownerId, "ownerName", owner == null ? "" : owner.realName, "orderId", o.orderId,
                "stageId", o.stageId, "stageName", CrmStore.stageName(o), "levelId", o.levelId,
                "levelName", store.levelName(o.levelId), "statusId", o.lib, "statusName", lib,
                "libraryTypeId", o.lib, "libraryTypeName", lib, "soName", o.name, "isLocked", 0,
                "isOrdered", o.lib == LIB_CLOSED ? 1 : 0, "crm25", 0,
                "appointmentTime", o.appointmentTime > 0 ? fmt(o.appointmentTime) : null,
                "appointmentNote", o.appointmentNote,
                "advanceNoticeMinutes", o.appointmentTime > 0 ? String.valueOf(o.noticeMin) : null,
                "remindTime", o.appointmentTime > 0 ? fmt(o.appointmentTime - o.noticeMin * CrmStore.MINUTE) : null,
                "hasAppointmentCount", o.appointmentTime > 0 ? "1" : "0",
                "lastestReleasedTime", fmt(o.lastReleasedTime), "refreshTime", fmt(o.refreshTime),
                "releasedNumber", String.valueOf(o.releasedNumber), "dateToBeReleased", fmt(o.protectUntil),
                "createTime", fmt(o.createTime), "updateTime", fmt(o.updateTime),
                "latitude", str(o.lat), "longitude", str(o.lng), "dataSource", o.dataSource,
                "dataSourceName", store.dataSourceName(o.dataSource), "hitTimes", String.valueOf(o.hitTimes),
                "canMakeAppointment", held && o.appointmentTime == 0, "canFollowUp", held,
                "canMoveLibraryToPrivate", mine && o.lib == LIB_TEMP && !privFull,
                "canReleaseToPublicLibrary", held,
                "canBindToPrivateLibrary", o.lib == LIB_PUBLIC && !privFull,
                "canBindToTemporaryLibrary", o.lib == LIB_PUBLIC && !tempFull,
                "canCancelAppointment", held && o.appointmentTime > 0,
                "canNotBindToPrivateLibraryMsg", o.lib == LIB_PUBLIC && privFull ? "私有库已满" : null,
                "canNotBindToTemporaryLibraryMsg", o.lib == LIB_PUBLIC && tempFull ? "临时库已满" : null,
                "canNotMoveLibraryToPrivateMsg", mine && o.lib == LIB_TEMP && privFull ? "私有库已满" : null,
                "imgs", o.imgs, "activities", o.activities);
        JSONArray contacts = new JSONArray();
        contacts.add(obj("contactFullName", o.contactName, "fullName", o.contactName,
                "telephone", o.telephone, "mobilePhone", o.telephone, "emailAddress", ""));
        j.put("customer", obj("id", o.customerId, "name", o.name, "telephone", o.telephone, "address", o.address,
                "type", "1".equals(o.custTypeId) ? "1" : "0", "contacts", contacts, "xjFreeMoney", "0.00",
                "zhbFreeMoney", "0.00", "jybFreeMoney", "0.00", "yhFreeMoney", "0.00"));
        if (o.user58 != null) {
            j.put("users", obj("name", o.name, "userIdOf58", "58" + o.id, "userNameOf58", o.user58,
                    "cityName", store.cityName(o.cityId), "authUserState", "1", "authUrl", "",
                    "licenseState", "1", "licenseUrl", "", "wbye", "0.00", "tgye", "0.00", "tgyeyhzh", "0.00",
                    "orderInfo", o.lib == LIB_CLOSED ? "已下单 " + o.orderAmount + "元" : ""));
        }
        return j;
    }

    static String str(Double d) {
        return d == null ? "" : String.valueOf(d);
    }

    // ---- generated content ----

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static KeyPair rsaKeyPair(int bits) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The APK of a version: the latest as the dict describes it, an older one as version
     * "N.0.0" of the same size. It is what a client with that version installed holds (its
     * sourceDir), so a test of the patch upgrade puts these bytes there.
     */
    byte[] apkFor(int versionCode) {
        JSONObject a = app();
        boolean latest = versionCode == a.getIntValue("versionCode");
        return buildApk(versionCode, latest ? a.getString("versionName") : versionCode + ".0.0", a.getIntValue("apkSize"));
    }

    /**
     * A zip laid out like an APK, with fixed content so its MD5 is the same on every start. The
     * versions share most of their code and differ in a few bytes of each 16 KiB, as releases do,
     * so a patch between two of them is small.
     */
    private static byte[] buildApk(int versionCode, String versionName, int size) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.setLevel(0);
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            manifest.setTime(0);
            zip.putNextEntry(manifest);
            // The manifest goes in as plain-text XML, while Android packages carry
            // AndroidManifest.xml as compiled binary XML, so Android's package parser could not
            // read this entry. The upgrade and patch routes use only this zip's bytes, their
            // length and their MD5.
            zip.write(("<manifest package=\"com.dortefen.crm.qudao\" android:versionCode=\""
                    + versionCode + "\" android:versionName=\""
                    + versionName + "\"/>").getBytes(StandardCharsets.UTF_8));
            ZipEntry dex = new ZipEntry("classes.dex");
            dex.setTime(0);
            zip.putNextEntry(dex);
            byte[] filler = new byte[Math.max(1024, size)];
            // classes.dex is filled with seeded random bytes, not Dalvik bytecode. The zip also
            // gets no META-INF signature entries, and Android installs only signed packages, so a
            // device could not install the result as an app.
            new Random(0).nextBytes(filler);
            Random changes = new Random(versionCode);
            for (int i = 0; i < filler.length; i += 16384) {
                for (int j = i; j < Math.min(filler.length, i + 64); j++) {
                    filler[j] = (byte) changes.nextInt();
                }
            }
            zip.write(filler);
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized byte[] adImage() {
        if (adImage == null) {
            try {
                BufferedImage img = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 800; y++) {
                    int rgb = (0xFD << 16) | ((0x99 - y / 10) << 8) | 0x40;
                    for (int x = 0; x < 480; x++) {
                        img.setRGB(x, y, (y > 600 && y < 680 && x > 80 && x < 400) ? 0xFFFFFF : rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                adImage = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return adImage;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

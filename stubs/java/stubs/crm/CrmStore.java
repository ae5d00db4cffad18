/*
 * Stand-in for the CRM back end's database (users, sessions, opportunities, POIs, customer-service
 * records). In-memory state seeded from the JSON files under resources /crm/ (stubs/data/crm).
 * Times in the seed files are relative to the moment the store is loaded.
 */
package stubs.crm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CrmStore {

    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** Protection periods: a temp-library claim lasts 7 days, a private one 30 days. */
    static final long TEMP_PROTECT = 7 * DAY, PRIVATE_PROTECT = 30 * DAY;
    /** An opportunity whose protection ends within this window is "to be released". */
    static final long TBR_WINDOW = 3 * DAY;
    static final long TOKEN_TTL = 12 * HOUR;

    /** Library ids (LibTypeDic) and the conditionType codes the client uses for them. */
    static final int LIB_PUBLIC = 2, LIB_TEMP = 5, LIB_PRIVATE = 6, LIB_CLOSED = 9;

    static final class User {
        String userName, password, realName, bspId, deptId, deptName, mobile, gender, staffLevel,
                hasSubOrg, isStaff, localName, cityId;
        List<String> cityIds, productLineIds, apps, permissions;
        /** The app center apps the user may see (business apps and kit apps); the rest are hidden. */
        List<String> availableApps;
        int privateQuota, tempQuota;
        /** The user's own nearby categories, catId -> catName, in insertion order. */
        final LinkedHashMap<String, String> categories = new LinkedHashMap<String, String>();
    }

    static final class Session {
        User user;
        String token, loginCode;
        long expires;
    }

    static final class Opp {
        String id, name, customerId, contactName, telephone, address, cityId, productLineId, catId,
                dataSource, custTypeId, ownerId = "", assign = "bind", traceResult = "18010",
                user58, gj, businessTime = "09:00-21:00", appointmentNote;
        Double lat, lng;
        int lib = LIB_PUBLIC, stageId = 10010, levelId = 2, releasedNumber, hitTimes, viewCount, orderId,
                noticeMin = 30;
        long createTime, updateTime, refreshTime, bindTime, protectUntil, lastReleasedTime,
                appointmentTime, appointmentCreated, orderTime, followTime;
        double orderAmount;
        final List<JSONObject> activities = new ArrayList<JSONObject>();
        final List<String> imgs = new ArrayList<String>();

        boolean owned() {
            return ownerId != null && ownerId.length() > 0;
        }
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    /** loginInit key pairs by SHA-1 hex of the Base64 public key (the client's puKey). */
    final Map<String, KeyPair> initKeys = new HashMap<String, KeyPair>();
    final Map<String, Long> initKeyTimes = new HashMap<String, Long>();
    /** Session AES keys synced by devices, by the imei header. */
    final Map<String, String> deviceKeys = new HashMap<String, String>();
    final Map<String, Opp> opps = new LinkedHashMap<String, Opp>();
    final List<JSONObject> pois = new ArrayList<JSONObject>();
    final JSONObject dict;
    final List<JSONObject> cscCustomers = new ArrayList<JSONObject>();
    final List<JSONObject> cscRecords = new ArrayList<JSONObject>();
    final JSONObject processStatus;
    final JSONArray problemTypes;
    final List<JSONObject> tradeAreas = new ArrayList<JSONObject>();
    final List<JSONObject> bindHistory = new ArrayList<JSONObject>();
    final List<JSONObject> browseHistory = new ArrayList<JSONObject>();
    final Map<String, Integer> queryCounts = new HashMap<String, Integer>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final List<JSONObject> daojiaReports = new ArrayList<JSONObject>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int seq = 1000;

    CrmStore() {
        long now = System.currentTimeMillis();
        dict = JSON.parseObject(resource("dict.json"));
        for (Object o : JSON.parseArray(resource("users.json"))) {
            User u = toUser((JSONObject) o);
            users.put(u.userName, u);
        }
        for (Object o : JSON.parseArray(resource("opportunities.json"))) {
            opps.put(((JSONObject) o).getString("id"), seedOpp((JSONObject) o, now));
        }
        for (Object o : JSON.parseArray(resource("pois.json"))) {
            pois.add((JSONObject) o);
        }
        JSONObject csc = JSON.parseObject(resource("csc.json"));
        processStatus = csc.getJSONObject("processStatus");
        problemTypes = csc.getJSONArray("problemTypes");
        for (Object o : csc.getJSONArray("customers")) {
            cscCustomers.add((JSONObject) o);
        }
        for (Object o : csc.getJSONArray("followRecords")) {
            JSONObject s = (JSONObject) o;
            JSONObject r = new JSONObject(true);
            r.put("id", s.getString("id"));
            r.put("userId", s.getString("custId"));
            r.put("userName", cscCustomer(s.getString("custId")).getString("custName"));
            // the app names a record's creator by the login name it keeps (and sends when saving)
            r.put("creatorName", user(s.getString("creator")).userName);
            r.put("createTime", fmt(now - s.getIntValue("daysAgo") * DAY));
            r.put("problemType", s.getString("problemType"));
            r.put("problemTypeStr", problemTypeName(s.getString("problemType")));
            r.put("problemContent", s.getString("problemContent"));
            r.put("nextTrackTime", fmt(now + s.getIntValue("nextTrackInDays") * DAY));
            r.put("processStatus", s.getString("processStatus"));
            r.put("processStatusStr", processStatus.getString(s.getString("processStatus")));
            r.put("roleId", s.getString("roleId"));
            cscRecords.add(r);
        }
        JSONObject nearby = JSON.parseObject(resource("nearby.json"));
        for (Object o : nearby.getJSONArray("tradeAreas")) {
            JSONObject s = (JSONObject) o, a = new JSONObject(true);
            for (String k : new String[]{"id", "tradeAreaName", "catName", "lat", "lon", "radius", "addr"}) {
                a.put(k, s.getString(k));
            }
            a.put("source", s.getIntValue("source"));
            a.put("updateTime", fmt(now - s.getIntValue("daysAgo") * DAY));
            a.put("owner", user(s.getString("owner")).bspId);
            a.put("excluded", new JSONArray());
            tradeAreas.add(a);
        }
        seedHistory(nearby.getJSONArray("bindHistory"), bindHistory, now);
        seedHistory(nearby.getJSONArray("browseHistory"), browseHistory, now);
    }

    /** History entries as CrmNearbyApi records them; a POI (source 1) has no owner. */
    private void seedHistory(JSONArray seeds, List<JSONObject> history, long now) {
        for (int i = 0; i < seeds.size(); i++) {
            JSONObject s = seeds.getJSONObject(i), h = new JSONObject(true);
            String id = s.getString("oppId");
            Opp o = opps.get(id);
            String name = o != null ? o.name : null;
            for (JSONObject p : pois) {
                if (p.getString("uid").equals(id)) {
                    name = p.getString("name");
                }
            }
            h.put("user", user(s.getString("user")).bspId);
            h.put("ms", now - s.getIntValue("daysAgo") * DAY - i * MINUTE);
            h.put("oppId", id);
            h.put("ownerId", o == null ? "" : o.ownerId);
            h.put("hitword", s.getString("hitword"));
            h.put("oppName", name);
            h.put("source", s.getString("source"));
            history.add(h);
        }
    }

    private User toUser(JSONObject j) {
        User u = new User();
        u.userName = j.getString("userName");
        u.password = j.getString("password");
        u.realName = j.getString("realName");
        u.bspId = j.getString("bspId");
        u.deptId = j.getString("deptId");
        u.deptName = j.getString("deptName");
        u.mobile = j.getString("mobile");
        u.gender = j.getString("gender");
        u.staffLevel = j.getString("staffLevel");
        u.hasSubOrg = j.getString("hasSubOrg");
        u.isStaff = j.getString("isStaff");
        u.localName = j.getString("localName");
        u.cityId = j.getString("cityId");
        u.cityIds = j.getJSONArray("cityIds").toJavaList(String.class);
        u.productLineIds = j.getJSONArray("productLineIds").toJavaList(String.class);
        u.apps = j.getJSONArray("apps").toJavaList(String.class);
        u.availableApps = j.containsKey("availableApps")
                ? j.getJSONArray("availableApps").toJavaList(String.class) : u.apps;
        u.permissions = j.getJSONArray("permissions").toJavaList(String.class);
        u.privateQuota = j.getIntValue("privateQuota");
        u.tempQuota = j.getIntValue("tempQuota");
        for (Object c : j.getJSONArray("categories")) {
            u.categories.put(String.valueOf(c), categoryName(String.valueOf(c)));
        }
        return u;
    }

    private Opp seedOpp(JSONObject j, long now) {
        Opp o = new Opp();
        o.id = j.getString("id");
        o.name = j.getString("name");
        o.customerId = "cu" + o.id;
        o.contactName = j.getString("contactName");
        o.telephone = j.getString("telephone");
        o.address = j.getString("address");
        o.cityId = j.getString("cityId");
        o.productLineId = j.getString("productLineId");
        o.lat = j.getDouble("lat");
        o.lng = j.getDouble("lng");
        o.catId = j.getString("catId");
        o.dataSource = j.getString("dataSource");
        o.custTypeId = j.getString("custTypeId");
        o.lib = j.getIntValue("lib");
        o.traceResult = j.getString("traceResult");
        o.stageId = j.getIntValue("stageId");
        o.levelId = j.getIntValue("levelId");
        o.user58 = j.getString("user58");
        o.gj = j.getString("gj");
        o.createTime = now - j.getIntValue("createdDaysAgo") * DAY;
        o.updateTime = o.refreshTime = o.createTime;
        if (j.containsKey("owner")) {
            o.ownerId = user(j.getString("owner")).bspId;
            o.assign = j.containsKey("assign") ? j.getString("assign") : "bind";
            o.bindTime = now - j.getIntValue("boundDaysAgo") * DAY;
            o.refreshTime = o.bindTime;
            o.protectUntil = o.bindTime + (o.lib == LIB_TEMP ? TEMP_PROTECT : PRIVATE_PROTECT);
        }
        o.releasedNumber = j.getIntValue("releasedNumber");
        if (j.containsKey("releasedDaysAgo")) {
            o.lastReleasedTime = now - j.getIntValue("releasedDaysAgo") * DAY;
            o.refreshTime = o.lastReleasedTime;
        }
        if (j.containsKey("orderAmount")) {
            o.orderAmount = j.getDoubleValue("orderAmount");
            o.orderTime = now - j.getIntValue("orderDaysAgo") * DAY;
        }
        if (j.containsKey("appointmentInHours")) {
            o.appointmentTime = (now + j.getIntValue("appointmentInHours") * HOUR) / MINUTE * MINUTE;
            o.appointmentCreated = now;
            o.appointmentNote = j.getString("appointmentNote");
            o.noticeMin = j.getIntValue("noticeMin");
            o.orderId = nextSeq();
        }
        // Pictures taken of the shop (as UploadService would have sent them), drawn here.
        for (int i = 0; i < j.getIntValue("pictures"); i++) {
            String id = "img" + nextSeq();
            images.put(id, picture(o.id.hashCode() * 31 + i));
            o.imgs.add(CrmApi.HOST + "/channel/oppImage?id=" + id);
        }
        if (j.containsKey("follows")) {
            for (Object f : j.getJSONArray("follows")) {
                JSONObject fj = (JSONObject) f;
                addActivity(o, user(fj.getString("by")), now - fj.getIntValue("daysAgo") * DAY,
                        fj.getString("remark"), fj.getString("traceResult"), fj.getIntValue("stageId"));
            }
        }
        return o;
    }

    /** A small JPEG: a coloured shop front whose colours follow the seed. */
    private static byte[] picture(int seed) {
        try {
            java.util.Random r = new java.util.Random(seed);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            int wall = r.nextInt(0xFFFFFF), sign = r.nextInt(0xFFFFFF);
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 160; x++) {
                    img.setRGB(x, y, y < 30 ? sign : (x > 60 && x < 100 && y > 60) ? 0x333333 : wall);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized int nextSeq() {
        return ++seq;
    }

    // ---- users and sessions ----

    /** Looks a user up by login name; a trailing "_dls" (agent accounts) names the same user. */
    User user(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.endsWith("_dls")) {
            n = n.substring(0, n.length() - 4);
        }
        return users.get(n);
    }

    User userByBsp(String bspId) {
        for (User u : users.values()) {
            if (u.bspId.equals(bspId)) {
                return u;
            }
        }
        return null;
    }

    /** The live session of a token, or null if unknown or expired (expired ones are dropped). */
    Session session(String token, long now) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expires < now) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    // ---- opportunities ----

    /** Releases temp/private opportunities whose protection has run out to the public pool. */
    void sweep(long now) {
        for (Opp o : opps.values()) {
            if ((o.lib == LIB_TEMP || o.lib == LIB_PRIVATE) && o.protectUntil > 0 && o.protectUntil <= now) {
                release(o, now);
            }
        }
    }

    void release(Opp o, long now) {
        o.lib = LIB_PUBLIC;
        o.ownerId = "";
        o.assign = "bind";
        o.protectUntil = 0;
        o.bindTime = 0;
        o.releasedNumber++;
        o.lastReleasedTime = now;
        o.refreshTime = now;
        o.updateTime = now;
        clearAppointment(o);
    }

    void clearAppointment(Opp o) {
        o.appointmentTime = 0;
        o.appointmentCreated = 0;
        o.appointmentNote = null;
        o.orderId = 0;
    }

    int countIn(User u, int lib) {
        int n = 0;
        for (Opp o : opps.values()) {
            if (o.lib == lib && u.bspId.equals(o.ownerId)) {
                n++;
            }
        }
        return n;
    }

    int quota(User u, int lib) {
        return lib == LIB_PRIVATE ? u.privateQuota : u.tempQuota;
    }

    void addActivity(Opp o, User by, long time, String remark, String traceResult, int stageId) {
        JSONObject a = new JSONObject(true);
        a.put("subject", remark == null || remark.length() == 0 ? "跟进商机" : remark);
        a.put("createdByName", by.realName);
        a.put("createdOn", fmt(time));
        a.put("createdByBspId", by.bspId);
        a.put("followTag", traceResult);
        a.put("traceType", String.valueOf(stageId));
        a.put("tagName", traceName(traceResult));
        o.activities.add(0, a);
        o.followTime = Math.max(o.followTime, time);
    }

    // ---- dictionaries ----

    static String libName(int lib) {
        switch (lib) {
            case LIB_PUBLIC: return "公海";
            case LIB_TEMP: return "临时库";
            case LIB_PRIVATE: return "私有库";
            case LIB_CLOSED: return "已成单";
            default: return "待分配库";
        }
    }

    /** conditionType / protectType / libraryTypeId code to library id, or -1. */
    static int libOf(String code) {
        if ("40010".equals(code)) return LIB_TEMP;
        if ("40020".equals(code)) return LIB_PRIVATE;
        if ("40040".equals(code)) return LIB_PUBLIC;
        return -1;
    }

    static String stageName(Opp o) {
        // Ordered (paid) opportunities are complete, whether or not they have been moved to 已成单.
        if (o.lib == LIB_CLOSED || o.orderTime > 0) return "100%";
        if ("18030".equals(o.traceResult)) return "20%";
        if ("18050".equals(o.traceResult)) return "40%";
        if ("18020".equals(o.traceResult)) return "60%";
        if ("18040".equals(o.traceResult)) return "80%";
        return "0%";
    }

    static String traceName(String traceResult) {
        if ("18030".equals(traceResult)) return "处理中-无人接听，联系人不在(20%)";
        if ("18050".equals(traceResult)) return "处理中-约定再次呼出回访(40%)";
        if ("18020".equals(traceResult)) return "处理中-客户考虑，有意购买产品(60%)";
        if ("18040".equals(traceResult)) return "处理中-客户将签约或将付款(80%)";
        return "未处理(0%)";
    }

    String cityName(String id) {
        return dict.getJSONObject("cities").getString(id);
    }

    String productLineName(String id) {
        return dict.getJSONObject("productLines").getString(id);
    }

    String categoryName(String id) {
        return id == null ? null : dict.getJSONObject("categories").getString(id);
    }

    String dataSourceName(String id) {
        return dict.getJSONObject("dataSources").getString(id);
    }

    String levelName(int level) {
        JSONArray l = dict.getJSONArray("levels");
        return level >= 0 && level < l.size() ? l.getString(level) : "";
    }

    JSONObject cscCustomer(String custId) {
        for (JSONObject c : cscCustomers) {
            if (c.getString("custId").equals(custId)) {
                return c;
            }
        }
        return null;
    }

    String problemTypeName(String code) {
        for (Object o : problemTypes) {
            JSONObject p = (JSONObject) o;
            for (Object c : p.getJSONArray("children")) {
                if (((JSONObject) c).getString("code").equals(code)) {
                    return p.getString("name") + "-" + ((JSONObject) c).getString("name");
                }
            }
        }
        return "";
    }

    // ---- helpers ----

    static String fmt(long ms) {
        return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static String resource(String name) {
        InputStream in = CrmStore.class.getResourceAsStream("/crm/" + name);
        if (in == null) {
            throw new IllegalStateException("missing resource /crm/" + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

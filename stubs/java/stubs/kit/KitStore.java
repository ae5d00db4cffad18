/*
 * Stand-in for the messaging kit server's database: the organisation (one network with its
 * departments, groups, apps, service accounts), its users and everything they create while the
 * server runs (tokens, SMS codes, installed apps, collections, uploads, devices, conversations,
 * messages), and a partner network some users also belong to. Seeded from resources
 * /kit/users.json and /kit/org.json (stubs/data/kit); user names,
 * passwords, mobiles and departments come from the CRM stand-in's /crm/users.json when present.
 */
package stubs.kit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the kit server's data in memory only, built by the constructor from /kit/org.json and
 * /kit/users.json, where a CRM user with the same login overrides the name, password, mobile and
 * department. A CRM user missing from users.json is added after the highest seeded id: with seeded
 * ids up to 1005, next becomes 6, so the new user gets id 1006 and account 506. User lookups by
 * id, mobile or push client scan every user. Access tokens expire TOKEN_TTL_SECONDS after they are
 * issued. refresh() keeps the old refresh token and adds a new access token beside the old ones,
 * and revokeTokens() removes the user's tokens from both maps.
 */
final class KitStore {

    static final long TOKEN_TTL_SECONDS = 7200;

    static final class User {
        String login, password, name, mobile, workPhone = "", email, avatarUrl, channel;
        int id, accountId, pushClientId, deptId;
        boolean admin;
        final Set<String> apps = new LinkedHashSet<String>();
        /** Personal and VIP (close friend) contacts, by user id. */
        final Set<Integer> personal = new LinkedHashSet<Integer>(), vips = new LinkedHashSet<Integer>();
        final List<JSONObject> collections = new ArrayList<JSONObject>();
        final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    }

    static final class Token {
        User user;
        String access, refresh;
        long expires;
    }

    final JSONObject network;
    /**
     * A second network (partner_network) whose members have an identity there too, with the id
     * PARTNER_ID_OFFSET + their user id; null when org.json names none.
     */
    final JSONObject partner;
    static final int PARTNER_ID_OFFSET = 10000;
    final Map<Integer, JSONObject> departments = new LinkedHashMap<Integer, JSONObject>();
    final List<JSONObject> groups = new ArrayList<JSONObject>();
    final Map<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> ocus = new ArrayList<JSONObject>();
    final JSONArray miniApps;
    /** Seed work-circle threads. */
    final JSONArray circle;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    /** The user a token was last issued to (the one signed in on the device). */
    User signedIn;
    final Map<String, Token> accessTokens = new HashMap<String, Token>();
    final Map<String, Token> refreshTokens = new HashMap<String, Token>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Single sign-on tokens handed to apps and service accounts, token -> "login:target". */
    final Map<String, String> ssoTokens = new HashMap<String, String>();
    final Map<String, Integer> analysis = new HashMap<String, Integer>();
    /** Uploaded files by their path under the server host, e.g. /uploads/3. */
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final Map<String, String> uploadTypes = new HashMap<String, String>();
    final List<JSONObject> logUploads = new ArrayList<JSONObject>();
    /** Files users shared (chat uploads, circle attachments), keyed like the kit's FilePO. */
    final List<JSONObject> files = new ArrayList<JSONObject>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100000;

    KitStore() {
        JSONObject org = JSON.parseObject(resource("/kit/org.json"));
        network = org.getJSONObject("network");
        partner = org.getJSONObject("partner_network");
        for (Object o : org.getJSONArray("departments")) {
            JSONObject d = (JSONObject) o;
            departments.put(d.getInteger("id"), d);
        }
        for (Object o : org.getJSONArray("groups")) {
            groups.add((JSONObject) o);
        }
        for (Object o : org.getJSONArray("apps")) {
            JSONObject a = (JSONObject) o;
            a.put("network_id", network.getIntValue("id"));
            apps.put(a.getString("app_id"), a);
        }
        for (Object o : org.getJSONArray("ocus")) {
            ocus.add((JSONObject) o);
        }
        miniApps = org.getJSONArray("mini_apps");
        circle = org.getJSONArray("circle");
        JSONObject closeFriends = org.getJSONObject("close_friends");

        Map<String, JSONObject> crm = new HashMap<String, JSONObject>();
        String crmUsers = optionalResource("/crm/users.json");
        if (crmUsers != null) {
            for (Object o : JSON.parseArray(crmUsers)) {
                JSONObject c = (JSONObject) o;
                crm.put(c.getString("userName"), c);
            }
        }
        int next = 1;
        for (Object o : JSON.parseArray(resource("/kit/users.json"))) {
            JSONObject k = (JSONObject) o;
            addUser(k.getString("login_name"), k, crm.remove(k.getString("login_name")));
            next = Math.max(next, k.getIntValue("id") - 1000 + 1);
        }
        for (JSONObject c : crm.values()) {
            JSONObject k = new JSONObject();
            k.put("id", 1000 + next);
            k.put("account_id", 500 + next);
            next++;
            addUser(c.getString("userName"), k, c);
        }
        for (String login : closeFriends.keySet()) {
            for (Object friend : closeFriends.getJSONArray(login)) {
                if (users.containsKey(login) && users.containsKey(friend)) {
                    users.get(login).vips.add(users.get(friend).id);
                }
            }
        }
    }

    private void addUser(String login, JSONObject k, JSONObject crm) {
        User u = new User();
        u.login = login;
        u.id = k.getIntValue("id");
        u.accountId = k.getIntValue("account_id");
        u.admin = k.getBooleanValue("admin");
        u.name = crm != null ? crm.getString("realName") : k.getString("name");
        u.password = crm != null ? crm.getString("password") : k.getString("password");
        u.mobile = crm != null ? crm.getString("mobile") : k.getString("mobile");
        u.deptId = crm != null ? crm.getIntValue("deptId") : k.getIntValue("dept_id");
        if (!departments.containsKey(u.deptId) && crm != null) {
            JSONObject d = new JSONObject();
            d.put("id", u.deptId);
            d.put("code", crm.getString("deptId"));
            d.put("name", crm.getString("deptName"));
            departments.put(u.deptId, d);
        }
        u.email = login + "@" + network.getString("mail_domain");
        u.avatarUrl = "";
        u.pushClientId = 700000 + u.id;
        u.channel = "/u/" + u.accountId;
        for (JSONObject a : apps.values()) {
            if (a.getBooleanValue("is_default_install")) {
                u.apps.add(a.getString("app_id"));
            }
        }
        // Apps the user added from the store besides the default ones.
        if (k.containsKey("apps")) {
            u.apps.addAll(k.getJSONArray("apps").toJavaList(String.class));
        }
        users.put(login, u);
    }

    synchronized int newId() {
        return ++nextId;
    }

    synchronized String newSecret(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Whether the user has an identity in this network: the home one, or the partner one. */
    boolean inNetwork(User u, int networkId) {
        return networkId == network.getIntValue("id") || (partner != null
                && partner.getIntValue("id") == networkId && partner.getJSONArray("members").contains(u.login));
    }

    User userByLogin(String login) {
        return login == null ? null : users.get(login);
    }

    User userById(int id) {
        for (User u : users.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User userByPushClient(String clientId) {
        for (User u : users.values()) {
            if (String.valueOf(u.pushClientId).equals(clientId)) {
                return u;
            }
        }
        return null;
    }

    synchronized Token issueToken(User u) {
        Token t = new Token();
        t.user = u;
        signedIn = u;
        t.access = newSecret(20);
        t.refresh = newSecret(20);
        t.expires = System.currentTimeMillis() + TOKEN_TTL_SECONDS * 1000;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    /** The token's owner, or null when the token is unknown or expired. */
    synchronized User bearer(String access) {
        Token t = access == null ? null : accessTokens.get(access);
        if (t == null || t.expires < System.currentTimeMillis()) {
            return null;
        }
        return t.user;
    }

    /**
     * A new access token for a refresh token of this account, which stays good for the session (a
     * client may refresh from several requests at once); null when it does not fit.
     */
    synchronized Token refresh(String refresh, String accountId) {
        Token old = refresh == null ? null : refreshTokens.get(refresh);
        if (old == null || !String.valueOf(old.user.accountId).equals(accountId)) {
            return null;
        }
        Token t = new Token();
        t.user = old.user;
        t.access = newSecret(20);
        t.refresh = refresh;
        t.expires = System.currentTimeMillis() + TOKEN_TTL_SECONDS * 1000;
        accessTokens.put(t.access, t);
        return t;
    }

    synchronized void revokeTokens(User u) {
        accessTokens.values().removeIf(t -> t.user == u);
        refreshTokens.values().removeIf(t -> t.user == u);
    }

    synchronized void expireAccessTokens() {
        for (Token t : accessTokens.values()) {
            t.expires = 0;
        }
    }

    List<JSONObject> groupsOf(User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject g : groups) {
            if (members(g).contains(u)) {
                list.add(g);
            }
        }
        return list;
    }

    List<User> members(JSONObject group) {
        Object m = group.get("members");
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if ("*".equals(m) || (m instanceof JSONArray && ((JSONArray) m).contains(u.login))) {
                list.add(u);
            }
        }
        return list;
    }

    /** The name in pinyin without tones ("zhangsan"), or its initials ("zs"). */
    static String pinyin(String name, boolean initials) {
        HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
        f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        f.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char ch : (name == null ? "" : name).toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(ch, f);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            String s = py == null || py.length == 0 ? String.valueOf(Character.toLowerCase(ch)) : py[0];
            sb.append(initials ? s.substring(0, 1) : s);
        }
        return sb.toString();
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date(millis));
    }

    static String resource(String name) {
        String s = optionalResource(name);
        if (s == null) {
            throw new IllegalStateException("missing resource " + name);
        }
        return s;
    }

    static String optionalResource(String name) {
        InputStream in = KitStore.class.getResourceAsStream(name);
        if (in == null) {
            return null;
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

/*
 * Describes each server endpoint as a shared constant. Each constant holds a name, a path template
 * and the class its reply body is parsed into. A path with %s placeholders is completed through
 * insertParam, and the finished path is read with getFormatFace and the parse target with
 * getClazz. Every field is final, and insertParam builds a new object instead of changing the
 * constant. Because of that, one request's parameters never show up in another request that uses
 * the same constant.
 */
package com.welbefen.kit.internal.core;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A kit server endpoint: its path under the server host (with %s for path parameters) and the
 * JSON type its reply parses into. insertParam returns a copy with the parameters filled in, so
 * the shared constants never change.
 */
public class MXInterface {

    /**
     * Each name matches the constant's field name. Every path here begins with /api/v1 except
     * CIRCLE_VOTE and GENERIC_REQUEST, whose path is supplied whole.
     */
    public static final MXInterface OAUTH2 = new MXInterface("OAUTH2", "/api/v1/oauth2/token", JSONObject.class);
    /**
     * One placeholder, so a single value must be supplied through insertParam. Without it,
     * getFormatFace returns the path with the literal %s still in it.
     */
    public static final MXInterface SMS_REQUEST = new MXInterface("SMS_REQUEST", "/api/v1/sms_codes/%s", JSONObject.class);
    public static final MXInterface SMS_CODE_VERIFY = new MXInterface("SMS_CODE_VERIFY", "/api/v1/sms_codes/verify", JSONObject.class);
    public static final MXInterface USER_IDENTIFY = new MXInterface("USER_IDENTIFY", "/api/v1/users/identify", JSONObject.class);
    public static final MXInterface GET_USER_IDS_BY_LOGINNAMES = new MXInterface("GET_USER_IDS_BY_LOGINNAMES", "/api/v1/users/by_keys", JSONObject.class);
    public static final MXInterface SIGNOUT = new MXInterface("SIGNOUT", "/api/v1/signout/%s", JSONObject.class);
    public static final MXInterface PING = new MXInterface("PING", "/api/v1/ping", JSONObject.class);
    public static final MXInterface RESET_PASSWORD = new MXInterface("RESET_PASSWORD", "/api/v1/users/password", JSONObject.class);
    public static final MXInterface OCU_SSO_TOKEN = new MXInterface("OCU_SSO_TOKEN", "/api/v1/ocus/%s/sso_token", JSONObject.class);
    public static final MXInterface SAVE_ACCOUNT_INFO = new MXInterface("SAVE_ACCOUNT_INFO", "/api/v1/users/%s", JSONObject.class);
    /**
     * The reply is parsed as a JSONArray rather than a JSONObject; the same holds for every
     * constant built with JSONArray.class.
     */
    public static final MXInterface SYNC_ALL_DATA_FROM_SERVER = new MXInterface("SYNC_ALL_DATA_FROM_SERVER", "/api/v1/sync", JSONArray.class);
    public static final MXInterface UPLOAD_HEADER = new MXInterface("UPLOAD_HEADER", "/api/v1/users/avatar", JSONArray.class);
    public static final MXInterface APPSTORE_APPS_MINE = new MXInterface("APPSTORE_APPS_MINE", "/api/v1/apps/mine", JSONArray.class);
    /**
     * Shares its path with APPSTORE_APPS_MINE; the two differ only in name and reply type.
     */
    public static final MXInterface APPSTORE_APPS_MINE_ADD = new MXInterface("APPSTORE_APPS_MINE_ADD", "/api/v1/apps/mine", JSONObject.class);
    public static final MXInterface APPSTORE_APPS_MINE_DELETE = new MXInterface("APPSTORE_APPS_MINE_DELETE", "/api/v1/apps/mine/%s", JSONObject.class);
    public static final MXInterface APP_SSO_TOKEN = new MXInterface("APP_SSO_TOKEN", "/api/v1/apps/sso_token", JSONObject.class);
    public static final MXInterface COMMON_SERVER_REQUEST = new MXInterface("COMMON_SERVER_REQUEST", "/api/v1/apps/%s/upgrade", JSONObject.class);
    /**
     * Two placeholders, filled left to right: insertParam("a", "b") gives /api/v1/analysis/a/b.
     */
    public static final MXInterface ANALYSIS = new MXInterface("ANALYSIS", "/api/v1/analysis/%s/%s", JSONObject.class);
    public static final MXInterface GET_MINI_APPS = new MXInterface("GET_MINI_APPS", "/api/v1/mini_apps", JSONArray.class);
    public static final MXInterface COLLECTION_ADD = new MXInterface("COLLECTION_ADD", "/api/v1/collections", JSONObject.class);
    public static final MXInterface COLLECTION_DELETE = new MXInterface("COLLECTION_DELETE", "/api/v1/collections/%s", JSONObject.class);
    /**
     * Same path and reply type as COLLECTION_ADD; only the name tells them apart.
     */
    public static final MXInterface COLLECTION_LIST = new MXInterface("COLLECTION_LIST", "/api/v1/collections", JSONObject.class);
    public static final MXInterface MAIL_SERVER_CONFIG = new MXInterface("MAIL_SERVER_CONFIG", "/api/v1/mail/server_configs/%s", JSONObject.class);
    public static final MXInterface CONVERSATION_MESSAGE_SYNC = new MXInterface("CONVERSATION_MESSAGE_SYNC", "/api/v1/conversations/messages/sync", JSONObject.class);
    public static final MXInterface CONVERSATION_CREATE = new MXInterface("CONVERSATION_CREATE", "/api/v1/conversations", JSONObject.class);
    public static final MXInterface CONVERSATION_UPDATE = new MXInterface("CONVERSATION_UPDATE", "/api/v1/conversations/%s", JSONObject.class);
    /**
     * Same template as CONVERSATION_UPDATE; the two differ only in name.
     */
    public static final MXInterface CONVERSATION_DELETE = new MXInterface("CONVERSATION_DELETE", "/api/v1/conversations/%s", JSONObject.class);
    public static final MXInterface CONVERSATION_BATCH_DELETE = new MXInterface("CONVERSATION_BATCH_DELETE", "/api/v1/conversations/batch_delete", JSONObject.class);
    public static final MXInterface CONVERSATION_SETTINGS = new MXInterface("CONVERSATION_SETTINGS", "/api/v1/conversations/%s/settings", JSONObject.class);
    public static final MXInterface CONVERSATION_MEMBERS = new MXInterface("CONVERSATION_MEMBERS", "/api/v1/conversations/%s/members", JSONObject.class);
    /**
     * The conversation id comes first and the member id second, in insertParam order.
     */
    public static final MXInterface CONVERSATION_MEMBER_DELETE = new MXInterface("CONVERSATION_MEMBER_DELETE", "/api/v1/conversations/%s/members/%s", JSONObject.class);
    public static final MXInterface CONVERSATION_VIPS = new MXInterface("CONVERSATION_VIPS", "/api/v1/conversations/%s/vips", JSONObject.class);
    public static final MXInterface CONVERSATION_VIP_DELETE = new MXInterface("CONVERSATION_VIP_DELETE", "/api/v1/conversations/%s/vips/%s", JSONObject.class);
    public static final MXInterface CONVERSATION_MESSAGE_SEND = new MXInterface("CONVERSATION_MESSAGE_SEND", "/api/v1/conversations/%s/messages", JSONObject.class);
    public static final MXInterface CONVERSATION_MESSAGE_REVOKE = new MXInterface("CONVERSATION_MESSAGE_REVOKE", "/api/v1/conversations/%s/messages/%s/revoke", JSONObject.class);
    public static final MXInterface OCU_OWNER = new MXInterface("OCU_OWNER", "/api/v1/ocus/%s", JSONObject.class);
    public static final MXInterface FILE_UPLOAD = new MXInterface("FILE_UPLOAD", "/api/v1/files", JSONObject.class);
    public static final MXInterface CIRCLE_MESSAGE_CREATE = new MXInterface("CIRCLE_MESSAGE_CREATE", "/api/v1/circle/messages", JSONObject.class);
    public static final MXInterface CIRCLE_MESSAGE_LIKE = new MXInterface("CIRCLE_MESSAGE_LIKE", "/api/v1/circle/messages/%s/like", JSONObject.class);
    public static final MXInterface CIRCLE_THREAD_REPLIES = new MXInterface("CIRCLE_THREAD_REPLIES", "/api/v1/circle/threads/%s/replies", JSONObject.class);
    /**
     * The whole path is the one parameter, so the value given to insertParam becomes the entire
     * path.
     */
    public static final MXInterface CIRCLE_VOTE = new MXInterface("CIRCLE_VOTE", "%s", JSONObject.class);
    public static final MXInterface CIRCLE_GROUP_MESSAGES = new MXInterface("CIRCLE_GROUP_MESSAGES", "/api/v1/circle/groups/%s/messages", JSONObject.class);
    public static final MXInterface CIRCLE_MESSAGE_DELETE = new MXInterface("CIRCLE_MESSAGE_DELETE", "/api/v1/circle/messages/%s", JSONObject.class);
    public static final MXInterface CIRCLE_ACTIVITY_RESPONSE = new MXInterface("CIRCLE_ACTIVITY_RESPONSE", "/api/v1/circle/messages/%s/responses", JSONObject.class);
    public static final MXInterface CONTACTS_SEARCH = new MXInterface("CONTACTS_SEARCH", "/api/v1/contacts/search", JSONObject.class);
    public static final MXInterface DEPARTMENT_CONTACTS = new MXInterface("DEPARTMENT_CONTACTS", "/api/v1/departments/contacts", JSONObject.class);
    public static final MXInterface DEPARTMENT_JOIN = new MXInterface("DEPARTMENT_JOIN", "/api/v1/departments/%s/join", JSONObject.class);
    public static final MXInterface PERSONAL_CONTACTS = new MXInterface("PERSONAL_CONTACTS", "/api/v1/contacts/personal", JSONObject.class);
    public static final MXInterface PERSONAL_CONTACT = new MXInterface("PERSONAL_CONTACT", "/api/v1/contacts/personal/%s", JSONObject.class);
    public static final MXInterface VIP_CONTACTS = new MXInterface("VIP_CONTACTS", "/api/v1/contacts/vip", JSONObject.class);
    public static final MXInterface VIP_CONTACT = new MXInterface("VIP_CONTACT", "/api/v1/contacts/vip/%s", JSONObject.class);
    public static final MXInterface USER_DETAIL = new MXInterface("USER_DETAIL", "/api/v1/users/%s/detail", JSONObject.class);
    public static final MXInterface DEVICE_REGISTER = new MXInterface("DEVICE_REGISTER", "/api/v1/devices", JSONObject.class);
    public static final MXInterface APPSTORE_APPS = new MXInterface("APPSTORE_APPS", "/api/v1/apps", JSONArray.class);
    public static final MXInterface CIRCLE_MESSAGES = new MXInterface("CIRCLE_MESSAGES", "/api/v1/circle/messages", JSONObject.class);
    public static final MXInterface CIRCLE_TOPICS = new MXInterface("CIRCLE_TOPICS", "/api/v1/circle/topics", JSONArray.class);
    public static final MXInterface CIRCLE_TOPIC_MESSAGES = new MXInterface("CIRCLE_TOPIC_MESSAGES", "/api/v1/circle/topics/%s/messages", JSONObject.class);
    /**
     * Same path as FILE_UPLOAD but a JSONArray reply.
     */
    public static final MXInterface FILES = new MXInterface("FILES", "/api/v1/files", JSONArray.class);
    public static final MXInterface LOG_UPLOAD = new MXInterface("LOG_UPLOAD", "/api/v1/logs", JSONObject.class);
    /** Any path (a web page's own API call): the reply may be an object or an array. */
    public static final MXInterface GENERIC_REQUEST = new MXInterface("GENERIC_REQUEST", "%s", Object.class);

    /**
     * Endpoint name, carried unchanged into every insertParam copy.
     */
    private final String insType;
    /**
     * Path template, kept unformatted. Formatting happens only when getFormatFace is read.
     */
    private final String face;
    /**
     * Target class for parsing the reply: JSONObject, JSONArray or Object.
     */
    private final Class<?> clazz;
    /**
     * Placeholder values. They are null on the constants, which getFormatFace treats like an empty
     * array.
     */
    private final Object[] params;

    /**
     * Used by the constants, which start with no parameters.
     */
    private MXInterface(String insType, String face, Class<?> clazz) {
        this(insType, face, clazz, null);
    }

    /**
     * Both constructors are private, so endpoints exist only as the constants here or as copies
     * made by insertParam.
     */
    private MXInterface(String insType, String face, Class<?> clazz, Object[] params) {
        this.insType = insType;
        this.face = face;
        this.clazz = clazz;
        this.params = params;
    }

    /**
     * Returns a copy of this endpoint whose path has its %s placeholders replaced, in order, by
     * the given values: SIGNOUT.insertParam("123") has the path "/api/v1/signout/123".
     */
    public MXInterface insertParam(Object... params) {
        // The name, template and reply type carry over and only the parameters are new. The copy
        // is a distinct object, so == against the constant is false for it. Calling insertParam on
        // a copy replaces its values rather than adding to them.
        return new MXInterface(insType, face, clazz, params);
    }

    /**
     * The path, with the parameters filled in when insertParam gave some.
     */
    public String getFormatFace() {
        // Without parameters the template is returned as it is, placeholders included.
        if (params == null || params.length == 0) {
            return face;
        }
        // String.format throws MissingFormatArgumentException when there are fewer values than
        // placeholders, and extra values are ignored. A % inside a value is inserted literally,
        // because values are arguments and not part of the format. For example, insertParam(5, 7)
        // on CONVERSATION_VIP_DELETE gives /api/v1/conversations/5/vips/7.
        return String.format(face, params);
    }

    /**
     * JSONObject or JSONArray: the type the reply body is parsed into (Object: whichever the body is).
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * The endpoint's name, used as the log tag for its replies.
     */
    public String getInsType() {
        return insType;
    }
}

/*
 * Keeps a chat client's local data in an encrypted SQLite database opened through net.sqlcipher.
 * The data covers conversations, their messages, ocu owner records, personal and vip contacts,
 * mail contacts and app store entries, and each row carries the current_user_id it belongs to. One
 * instance, its open helper, the database handle and the last Context sit in static fields that
 * getInstance fills and close clears, so getInstance must run before any other call and again
 * after close. Public methods build SQL or ContentValues, convert rows with the private xToValues
 * and readX helpers, and pass most statements through the private insert, update, delete and
 * rawQuery wrappers, which check isDbUnavailable first. Most writes lock on the shared instance,
 * while the plain reads run without a lock.
 */
package com.welbefen.kit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The constructor is private, so instances come only from getInstance, and all callers share the
 * one object held in the static instance field.
 */
public class DBStoreHelper {

    /**
     * Table names are pasted straight into the SQL text, so each one must be a literal identifier
     * that exists in the opened database.
     */
    private static final String CONVERSATION_LIST_TABLE = "conversation_list";
    private static final String MESSAGE_LIST_TABLE = "message_list";
    private static final String OCU_INFO_LIST_TABLE = "ocu_info_list";
    private static final String PERSONAL_CONTACT_LIST_TABLE = "personal_contact_list";
    private static final String VIP_CONTACT_LIST_TABLE = "vip_contact_list";
    private static final String MAIL_CONTACT_LIST_TABLE = "mail_contact_list";
    private static final String APPSTORE_APP_LIST_TABLE = "appstore_app_list";

    /**
     * These static handles are shared by all callers. getInstance creates them together and close
     * sets them back to null together.
     */
    private static DBOpenHelper dbOpenHelper = null;
    private static DBStoreHelper instance = null;
    private static SQLiteDatabase database = null;
    /**
     * Every getInstance call overwrites this, even when the instance already exists.
     * insertMessage, insertMessages and updateInterlocutorNames pass it on to PreferenceDatabase
     * or to the Conversation object.
     */
    private static Context mContext;

    private DBStoreHelper() {

    }

    public static DBStoreHelper getInstance(Context context) {
        mContext = context;

        // Both blocks lock the class object. The inner synchronized re-enters the monitor the
        // thread already holds, so the null check and the construction of all three handles run as
        // one step.
        Object lock = DBStoreHelper.class;
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    instance = new DBStoreHelper();
                    dbOpenHelper = new DBOpenHelper(mContext);
                    database = dbOpenHelper.openDatabase(mContext);
                    try {
                        instance.execSQL("PRAGMA synchronous = OFF");
                    } catch (Exception e) {
                        Logger.debug("[DBStoreHelper]DBStoreHelper instance error!");
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Closes the open helper before the database handle, then resets every static field, so the
     * next getInstance opens a new connection. The method locks on the current instance, so it
     * must be called while an instance exists.
     */
    public void close() {
        synchronized (instance) {
            if (dbOpenHelper != null) {
                dbOpenHelper.close();
                dbOpenHelper = null;
            }
            if (database != null) {
                database.close();
                database = null;
            }
            instance = null;
            mContext = null;
        }
    }

    /**
     * Counts matching rows instead of fetching them. count(0) always yields exactly one row, so
     * the answer is true only when that count is above zero. Apps are compared per user, so the
     * same app_id stored under another current_user_id does not count.
     */
    public boolean hasAppInfo(String app_id, int current_user_id) {
        boolean has = false;

        String sql = "SELECT count(0) FROM " + APPSTORE_APP_LIST_TABLE + " where app_id = ? and current_user_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{app_id, String.valueOf(current_user_id)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                has = true;
            }
        }
        cursor.close();
        return has;
    }

    /**
     * Walks every matching row and keeps the last one read, returning null when nothing matches.
     * The parameter order here is user id first, then app id, which is the reverse of hasAppInfo.
     */
    public AppInfo getAppInfo(int current_user_id, String app_id) {
        AppInfo app = null;
        String sql = "SELECT * FROM " + APPSTORE_APP_LIST_TABLE + " where current_user_id = ? and app_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(app_id)});
        while (cursor.moveToNext()) {
            app = new AppInfo();
            readAppInfo(app, cursor);
        }
        cursor.close();
        return app;
    }

    /**
     * Returns the user's app entries sorted by app_order ascending, so positions written by
     * updateAppOrder come first and entries still at the insert default of 99999 come after them.
     * A user with no apps gets an empty list.
     */
    public List<AppInfo> getAppInfos(int current_user_id) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        String sql = "SELECT * FROM " + APPSTORE_APP_LIST_TABLE
                + " where current_user_id = ? ORDER BY app_order ASC";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id)});
        while (cursor.moveToNext()) {
            AppInfo app = new AppInfo();
            readAppInfo(app, cursor);
            apps.add(app);
        }
        cursor.close();
        return apps;
    }

    /**
     * Writes each id's position in the list as its app_order: for ids ["a", "b", "c"] the matching
     * rows get 0, 1 and 2. One ContentValues is reused because app_order is its only key and is
     * overwritten on each pass. result holds the row count of the last update only, and stays 0
     * for an empty list.
     */
    public int updateAppOrder(List<String> ids, int current_user_id) {
        int result = 0;
        synchronized (instance) {
            ContentValues values = new ContentValues();
            int i = 0;
            for (; i < ids.size(); i++) {
                values.put("app_order", i);
                result = update(APPSTORE_APP_LIST_TABLE, values, "current_user_id = ? and app_id = ?", new String[]{String.valueOf(current_user_id), ids.get(i)});
            }
        }
        return result;
    }

    /**
     * Removes the app for this user only. Returns the number of rows deleted, or -1 while the
     * database is unavailable.
     */
    public int deleteApp(String appId, int current_user_id) {
        synchronized (instance) {
            return delete(APPSTORE_APP_LIST_TABLE, "current_user_id = ? and app_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(appId)});
        }
    }

    /**
     * Upserts each app. An existing (app_id, current_user_id) pair gets its descriptive columns
     * refreshed while app_order and current_user_id keep their stored values. A new app is
     * inserted with app_order 99999, which places it after entries that updateAppOrder has
     * numbered. The refresh matches on app_id alone, so rows of that app under other users are
     * refreshed too. result adds the update's row count or the insert's returned row id, and a
     * failing item is printed and skipped so later items still run.
     */
    public int insertAppInfos(List<AppInfo> apps) {
        int result = 0;
        synchronized (instance) {
            ContentValues values = new ContentValues();

            for (int i = 0; i < apps.size(); i++) {
                AppInfo app = apps.get(i);
                if (hasAppInfo(app.getApp_id(), app.getCurrent_user_id())) {
                    // A fresh ContentValues for each item keeps keys set for the previous app out
                    // of this one.
                    values = new ContentValues();
                    values.put("oid", app.getOid());
                    values.put("android_launcher", app.getAndroid_launcher());
                    values.put("type", app.getType());
                    values.put("description", app.getDescription());
                    values.put("avatar_url", app.getAvatar_url());
                    values.put("is_default_install", app.isIs_default_install());
                    values.put("name", app.getName());
                    values.put("network_id", app.getNetwork_id());
                    values.put("package_name", app.getPackage_name());
                    values.put("upgrade_info_url", app.getUpgrade_info_url());
                    values.put("url", app.getUrl());
                    values.put("show_in_flipper", app.isShow_in_flipper());
                    values.put("version", app.getVersion());
                    values.put("version_code", app.getVersion_code());
                    try {
                        result += update(APPSTORE_APP_LIST_TABLE, values, "app_id = ?", new String[]{String.valueOf(app.getApp_id())});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    values = new ContentValues();
                    // The order is set on the caller's object because appInfoToValues reads it
                    // from there; the caller therefore sees 99999 afterwards.
                    app.setApp_order(99999);
                    appInfoToValues(app, values);
                    try {
                        result += insert(APPSTORE_APP_LIST_TABLE, null, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Refreshes only version and version_code, matched by app_id across all users. Returns the
     * rows changed, 0 if the update threw, or -1 while the database is unavailable.
     */
    public int updateAppInfo(AppInfo app) {
        synchronized (instance) {
            int result = 0;
            ContentValues values = new ContentValues();
            values.put("version", app.getVersion());
            values.put("version_code", app.getVersion_code());
            try {
                result += update(APPSTORE_APP_LIST_TABLE, values, "app_id = ?", new String[]{String.valueOf(app.getApp_id())});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Deletes each listed app under that app's own current_user_id. result keeps the count from
     * the last delete only, and stays 0 for an empty list.
     */
    public int deleteAppInfos(List<AppInfo> appInfos) {
        int result = 0;
        synchronized (instance) {
            for (int i = 0; i < appInfos.size(); i++) {
                AppInfo info = appInfos.get(i);
                result = delete(APPSTORE_APP_LIST_TABLE, "current_user_id = ? and app_id = ?", new String[]{String.valueOf(info.getCurrent_user_id()), String.valueOf(info.getApp_id())});
            }
        }
        return result;
    }

    /**
     * Builds the full column set used for inserts. Unlike the update branch in insertAppInfos, it
     * also writes app_id, app_order and current_user_id. Booleans are put as Boolean values, and
     * readAppInfo turns them back by testing the stored integer for 1.
     */
    private void appInfoToValues(AppInfo app, ContentValues values) {
        values.put("oid", app.getOid());
        values.put("app_id", app.getApp_id());
        values.put("android_launcher", app.getAndroid_launcher());
        values.put("type", app.getType());
        values.put("description", app.getDescription());
        values.put("avatar_url", app.getAvatar_url());
        values.put("is_default_install", app.isIs_default_install());
        values.put("name", app.getName());
        values.put("network_id", app.getNetwork_id());
        values.put("package_name", app.getPackage_name());
        values.put("upgrade_info_url", app.getUpgrade_info_url());
        values.put("url", app.getUrl());
        values.put("app_order", app.getApp_order());
        values.put("current_user_id", app.getCurrent_user_id());
        values.put("show_in_flipper", app.isShow_in_flipper());
        values.put("version", app.getVersion());
        values.put("version_code", app.getVersion_code());
    }

    /**
     * Looks up each column by name, so it works with any SELECT * on this table whatever the
     * column order. The id it sets is the table's own row id, not app_id.
     */
    private void readAppInfo(AppInfo app, Cursor c) {
        app.setId(c.getInt(c.getColumnIndex("id")));
        app.setOid(c.getInt(c.getColumnIndex("oid")));
        app.setApp_id(c.getString(c.getColumnIndex("app_id")));
        app.setAndroid_launcher(c.getString(c.getColumnIndex("android_launcher")));
        app.setType(c.getInt(c.getColumnIndex("type")));
        app.setDescription(c.getString(c.getColumnIndex("description")));
        app.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
        app.setIs_default_install(c.getInt(c.getColumnIndex("is_default_install")) == 1);
        app.setApp_id(c.getString(c.getColumnIndex("app_id")));
        app.setName(c.getString(c.getColumnIndex("name")));
        app.setVersion(c.getString(c.getColumnIndex("version")));
        app.setVersion_code(c.getInt(c.getColumnIndex("version_code")));
        app.setUpgrade_info_url(c.getString(c.getColumnIndex("upgrade_info_url")));
        app.setApp_order(c.getInt(c.getColumnIndex("app_order")));
        app.setPackage_name(c.getString(c.getColumnIndex("package_name")));
        app.setUrl(c.getString(c.getColumnIndex("url")));
        app.setShow_in_flipper(c.getInt(c.getColumnIndex("show_in_flipper")) == 1);
        app.setCurrent_user_id(c.getInt(c.getColumnIndex("current_user_id")));
    }

    /**
     * True only when the stored last_msg_id for that conversation equals messageId exactly; a
     * larger or smaller stored id gives false.
     */
    public boolean hasLastMessage(int conversation_id, int current_user_id, int messageId) {
        boolean has = false;
        String sql = "SELECT last_msg_id FROM " + CONVERSATION_LIST_TABLE + " where current_user_id = ? and conversation_id = ? and last_msg_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(conversation_id), String.valueOf(messageId)});
        if (cursor.moveToFirst()) {
            has = true;
        }
        cursor.close();
        return has;
    }

    /**
     * Stores the flag in the EXT_1 column as the text "true" or "false". readConversation parses
     * it back with Boolean.parseBoolean, so NULL or any other text reads as false.
     */
    public int updateSomeoneAtMeFlag(Conversation conversation) {

        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
            return update(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * Does the same write as updateSomeoneAtMeFlag, but takes the ids and the flag directly
     * instead of reading them from a Conversation.
     */
    public int updateSomeoneAtMe(int conversation_id, int current_user_id, boolean someoneAtMe) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("EXT_1", String.valueOf(someoneAtMe));
            return update(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id)});
        }
    }

    /**
     * Looks the conversation up by custom_key instead of conversation_id, and returns true as soon
     * as one row matches.
     */
    public boolean hasConversationByKey(String key, int current_user_id) {
        boolean has = false;
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and custom_key = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), key});
        if (cursor.moveToFirst()) {
            has = true;
        }
        cursor.close();
        return has;
    }

    /**
     * Checks for the (current_user_id, conversation_id) pair, the same pair that
     * upsertConversation and most updates match on.
     */
    public boolean hasConversation(int conversation_id, int current_user_id) {
        boolean has = false;
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and conversation_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(conversation_id)});
        if (cursor.moveToFirst()) {
            has = true;
        }
        cursor.close();
        return has;
    }

    /**
     * senders_id is pasted into the SQL text as the IN list, so it must already be comma-separated
     * ids such as "12,15". The inner query keeps messages not sent by the current user whose
     * message_id is at or above last_msg_id, inclusive. Its ORDER BY has no effect on the count.
     */
    public boolean hasMessagesFromSenders(int conversation_id, int current_user_id, int last_msg_id, String senders_id) {

        boolean has = false;

        String sql = "SELECT count(0) FROM ( SELECT sender_id, message_id FROM "
                + MESSAGE_LIST_TABLE
                + " where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_id >= ?"
                + " ORDER BY created_at DESC) where sender_id in ("
                + senders_id + ")";
        Cursor cursor = rawQuery(
                sql,
                new String[]{String.valueOf(conversation_id),
                        String.valueOf(current_user_id),
                        String.valueOf(current_user_id),
                        String.valueOf(last_msg_id)
                });

        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                has = true;
            }
        }
        cursor.close();
        return has;
    }

    /**
     * Sets unread_msg_count to the given number, not to the Conversation's own count. Returns the
     * rows changed, or -1 while unavailable.
     */
    public int updateUnreadCount(Conversation conversation, int unread_messages_count) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("unread_msg_count", unread_messages_count);

            return update(CONVERSATION_LIST_TABLE, values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * Same write as updateUnreadCount, but the row is found by custom_key instead of
     * conversation_id.
     */
    public int updateUnreadCountByKey(String key, int unread_messages_count, int current_user_id) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("unread_msg_count", unread_messages_count);

            return update(CONVERSATION_LIST_TABLE, values,
                    "custom_key = ? and current_user_id = ?",
                    new String[]{key, String.valueOf(current_user_id)});
        }
    }

    /**
     * is_notify is stored as the text of the boolean. readConversation maps a NULL or empty value
     * to "true", so only an explicit "false" turns notification off.
     */
    public int updateNotifyByKey(String key, boolean isNotify, int current_user_id) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("is_notify", String.valueOf(isNotify));

            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "custom_key = ? and current_user_id = ?",
                    new String[]{key, String.valueOf(current_user_id)});
        }
    }

    /**
     * Updates the columns a list row shows, matched by custom_key. update_at keeps its stored
     * value when the new one is null or empty, so a missing timestamp does not blank the stored
     * one. display_order is written even when it is 0.
     */
    public int updateConversationByKey(Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("conversation_name", conversation.getConversation_name());
            values.put("last_msg_text", conversation.getLast_msg_text());
            values.put("unread_msg_count", conversation.getUnread_messages_count());
            if (conversation.getUpdate_at() != null
                    && !"".equals(conversation.getUpdate_at())) {

                values.put("update_at", conversation.getUpdate_at());
            }
            values.put("display_order", conversation.getDisplay_order());
            values.put("avatar_url", conversation.getAvatar_url());
            values.put("is_notify", conversation.getNotify());

            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "custom_key = ? and current_user_id = ?",
                    new String[]{conversation.getCustom_key(), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * Writes the Conversation's notify text as is; use updateNotifyByKey to set it from a boolean
     * by custom_key.
     */
    public int updateNotify(Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("is_notify", conversation.getNotify());

            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * An upsert that never forces display_order: the column is written only when the
     * conversation's own value is above zero.
     */
    public int saveConversation(Conversation convsersation, boolean updateState) {
        return upsertConversation(convsersation, updateState, false);
    }

    // Returns the stored unread count before the update, or 0 when the conversation is new.
    public int upsertConversation(Conversation conversation, boolean updateState, boolean updateDisplayOrder) {
        int result = 0;

        synchronized (instance) {

            boolean hasConversation = false;
            boolean needUpdateLastMessageInfo = false;

            // Used only when updateState is true. A new conversation gets 1, and a stored one
            // keeps its stored state except that 2 becomes 3: a stored 2 is written back as 3, and
            // a stored 3 stays 3.
            int state = 1;
            String sql = "SELECT * FROM "
                    + CONVERSATION_LIST_TABLE
                    + " WHERE conversation_id = ? and current_user_id = ?";
            Cursor cursor = rawQuery(sql, new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
            if (cursor.moveToFirst()) {
                hasConversation = true;
                // This unread count is read before any write, and it is what the method returns.
                result = cursor.getInt(cursor.getColumnIndex("unread_msg_count"));
                if (updateState) {
                    state = cursor.getInt(cursor.getColumnIndex("state"));
                    if (state == 2) {
                        state = 3;
                    }
                }
                int last_msg_id = cursor.getInt(cursor.getColumnIndex("last_msg_id"));
                int lastMsgState = 0;
                // last_msg_state is read as text and parsed leniently. NULL, empty, the word
                // "null" or non-numeric text all count as 0.
                String lastMsgStateStr = cursor.getString(cursor
                        .getColumnIndex("last_msg_state"));
                if (lastMsgStateStr != null && !"".equals(lastMsgStateStr)
                        && !"null".equals(lastMsgStateStr)) {
                    try {
                        lastMsgState = Integer.parseInt(lastMsgStateStr);
                    } catch (NumberFormatException e) {
                    }
                }

                // The last-message columns are rewritten when the incoming last_msg_id is newer or
                // the stored state is not 0. For example, with a stored id of 40 and state 0, an
                // incoming 40 keeps the stored summary and an incoming 41 replaces it; with a
                // stored state of 2, even an incoming 39 replaces it.
                if (conversation.getLast_msg_id() > last_msg_id
                        || lastMsgState != 0) {
                    needUpdateLastMessageInfo = true;
                }
            }

            // Writes the chosen state into the caller's object, which both branches below then
            // read through getState. When updateState is false, the caller's own state is stored
            // unchanged.
            if (updateState) {
                conversation.setState(state);
            }

            cursor.close();
            ContentValues values = new ContentValues();
            // The caller's draft flag is reset before either branch, so both the update and the
            // insert store is_draft as "false".
            conversation.setDraft("false");

            // The update leaves some stored columns untouched: feed_id, top_at, graph_id,
            // graph_json, draft_text, interlocutor_user_names, message_order, custom_key and
            // EXT_1.
            if (hasConversation) {
                values.put("conversation_name",
                        conversation.getConversation_name());
                values.put("interlocutor_user_ids",
                        conversation.getInterlocutor_user_ids());

                if (needUpdateLastMessageInfo) {
                    values.put("last_msg_id", conversation.getLast_msg_id());
                    values.put("last_msg_system", conversation.getLast_msg_system());
                    values.put("last_msg_sender_id", conversation.getLast_msg_sender_id());
                    values.put("last_msg_type", conversation.getLast_msg_type());
                    values.put("last_msg_text", conversation.getLast_msg_text());
                    values.put("last_msg_att_id", conversation.getLast_msg_att_id());
                    values.put("last_msg_att_catalog",
                            conversation.getLast_msg_att_catalog());
                    values.put("last_msg_att_title",
                            conversation.getLast_msg_att_title());
                    values.put("last_msg_article_title", conversation.getLast_msg_article_title());
                }
                values.put("unread_msg_count",
                        conversation.getUnread_messages_count());
                values.put("ocu_id", conversation.getOcu_id());
                if (conversation.getUpdate_at() != null
                        && !"".equals(conversation.getUpdate_at())) {

                    values.put("update_at", conversation.getUpdate_at());
                }
                values.put("msg_count", conversation.getMsg_count());
                values.put("multi_user", conversation.getMulti_user());
                values.put("type", conversation.getType());
                values.put("web_url", conversation.getWeb_url());
                values.put("api_url", conversation.getApi_url());
                // display_order keeps its stored value when the incoming one is 0 or negative,
                // unless the caller passes updateDisplayOrder, which writes the incoming value
                // whatever it is, 0 included.
                if (conversation.getDisplay_order() > 0
                        || updateDisplayOrder) {
                    values.put("display_order",
                            conversation.getDisplay_order());
                }
                values.put("avatar_url", conversation.getAvatar_url());
                values.put("is_draft", conversation.getDraft());
                // last_msg_state is written on every update, even when the last-message columns
                // above were skipped because the incoming id was not newer.
                values.put("last_msg_state",
                        conversation.getLast_msg_state());
                values.put("is_notify", conversation.getNotify());
                values.put("state", conversation.getState());
                values.put("creator_id", conversation.getCreator_id());
                // An empty category clears catalog_id to NULL here, whereas conversationToValues
                // leaves the column out on insert.
                if (conversation.getCategory_id() != null
                        && !"".equals(conversation.getCategory_id())) {
                    values.put("catalog_id", conversation.getCategory_id());
                } else {
                    values.putNull("catalog_id");
                }
                values.put("vip_user_ids", conversation.getVip_ids());

                // The row count of this update is thrown away; the return value stays the unread
                // count read earlier.
                update(
                        CONVERSATION_LIST_TABLE,
                        values,
                        "conversation_id = ? and current_user_id = ?",
                        new String[]{String.valueOf(conversation.getConversation_id()),
                                String.valueOf(conversation.getCurrent_user_id())});
            } else {
                // A new conversation gets the full column set, and the method returns 0 because
                // result was never read from a row.
                conversationToValues(conversation, values);
                insert(CONVERSATION_LIST_TABLE, null, values);
            }

        }
        return result;
    }

    /**
     * Builds the full column set used by the inserts and by replaceConversation. graph_id,
     * graph_json and catalog_id are left out when null or empty: an insert then leaves them to the
     * table, and replaceConversation's update keeps their stored values. EXT_1 holds the
     * someone-at-me flag as "true" or "false".
     */
    private void conversationToValues(Conversation conversation, ContentValues values) {
        values.put("conversation_id", conversation.getConversation_id());
        values.put("conversation_name", conversation.getConversation_name());
        values.put("creator_id", conversation.getCreator_id());
        values.put("current_user_id", conversation.getCurrent_user_id());
        values.put("feed_id", conversation.getFeed_id());
        values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
        values.put("last_msg_id", conversation.getLast_msg_id());
        values.put("last_msg_system", conversation.getLast_msg_system());
        values.put("last_msg_sender_id", conversation.getLast_msg_sender_id());
        values.put("last_msg_type", conversation.getLast_msg_type());
        values.put("last_msg_text", conversation.getLast_msg_text());
        values.put("last_msg_att_id", conversation.getLast_msg_att_id());
        values.put("last_msg_att_catalog", conversation.getLast_msg_att_catalog());
        values.put("last_msg_att_title", conversation.getLast_msg_att_title());
        values.put("last_msg_article_title", conversation.getLast_msg_article_title());
        values.put("ocu_id", conversation.getOcu_id());
        values.put("update_at", conversation.getUpdate_at());
        values.put("msg_count", conversation.getMsg_count());
        values.put("unread_msg_count", conversation.getUnread_messages_count());
        values.put("multi_user", conversation.getMulti_user());
        values.put("type", conversation.getType());
        values.put("web_url", conversation.getWeb_url());
        values.put("api_url", conversation.getApi_url());
        values.put("top_at", conversation.getTop_at());
        values.put("display_order", conversation.getDisplay_order());
        values.put("is_draft", conversation.getDraft());
        if (conversation.getGraph_id() != null
                && !"".equals(conversation
                .getGraph_id())) {
            values.put("graph_id",
                    conversation.getGraph_id());
        }
        if (conversation.getGraph_json() != null
                && !"".equals(conversation
                .getGraph_json())) {
            values.put("graph_json",
                    conversation.getGraph_json());
        }
        values.put("last_msg_state",
                conversation.getLast_msg_state());

        values.put("is_notify", conversation.getNotify());
        values.put("avatar_url", conversation.getAvatar_url());
        values.put("state", conversation.getState());
        values.put("draft_text", conversation.getDraftText());
        if (conversation.getCategory_id() != null
                && !"".equals(conversation.getCategory_id())) {
            values.put("catalog_id",
                    conversation.getCategory_id());
        }
        values.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
        values.put("vip_user_ids", conversation.getVip_ids());
        values.put("message_order", conversation.getMessage_order());
        values.put("custom_key", conversation.getCustom_key());
        values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
    }

    /**
     * Sets state 1 on the caller's object before building the row. Returns the new row id cast to
     * int, or -1 when the insert throws or the database is unavailable.
     */
    public int insertConversation(Conversation conversation) {
        synchronized (instance) {
            conversation.setState(1);
            ContentValues values = new ContentValues();
            conversationToValues(conversation, values);

            try {
                return (int) insert(CONVERSATION_LIST_TABLE, null, values);
            } catch (Exception e) {

            }
            return -1;
        }
    }

    /**
     * Inserts each conversation with the state it carries, without forcing 1. result holds the
     * value returned by the latest insert that did not throw, and stays 0 when the list is empty
     * or every insert throws.
     */
    public int insertConversations(List<Conversation> conversations) {
        synchronized (instance) {
            ContentValues values = new ContentValues();

            int result = 0;
            for (int i = 0; i < conversations.size(); i++) {
                Conversation conversation = conversations.get(i);
                // clear() is needed because conversationToValues leaves the graph and catalog keys
                // out for some conversations. Without it, one conversation's graph_id or
                // catalog_id would be written into the next row.
                values.clear();
                conversationToValues(conversation, values);

                try {
                    result = (int) insert(CONVERSATION_LIST_TABLE, null, values);
                } catch (Exception e) {

                }
            }
            return result;
        }
    }

    /**
     * Acts on the state held in the caller's object, not the stored one. With state 2 nothing is
     * touched and -1 is returned. With state 3 the row is kept and its state set to 2. Any other
     * state deletes the row. In both of the last two cases the conversation's messages are deleted
     * and their count returned.
     */
    public int deleteConversation(Conversation conversation) {
        synchronized (instance) {
            int result = -1;
            if (conversation.getState() != 2) {
                if (conversation.getState() == 3) {
                    ContentValues values = new ContentValues();
                    values.put("state", 2);

                    update(
                            CONVERSATION_LIST_TABLE,
                            values,
                            "conversation_id = ? and current_user_id = ?",
                            new String[]{String.valueOf(conversation.getConversation_id()),
                                    String.valueOf(conversation.getCurrent_user_id())});
                } else {
                    delete(CONVERSATION_LIST_TABLE,
                            "conversation_id = ? and current_user_id = ?",
                            new String[]{String.valueOf(conversation.getConversation_id()),
                                    String.valueOf(conversation.getCurrent_user_id())});
                }
                result = delete(MESSAGE_LIST_TABLE,
                        "conversation_id = ? and current_user_id = ?",
                        new String[]{String.valueOf(conversation.getConversation_id()),
                                String.valueOf(conversation.getCurrent_user_id())});
            }

            return result;
        }
    }

    /**
     * Removes only the conversation row for this key and user; the messages table is not touched.
     */
    public int deleteConversationByKey(String key, int current_user_id) {
        synchronized (instance) {
            return delete(CONVERSATION_LIST_TABLE,
                    "custom_key = ? and current_user_id = ?", new String[]{
                            key, String.valueOf(current_user_id)});
        }
    }

    /**
     * Appends % to keyPrefix and matches with LIKE, so % or _ inside the prefix also work as
     * wildcards, and SQLite's default LIKE ignores ASCII case. Neither the select nor the delete
     * filters on current_user_id, so each matching conversation_id is removed for every user that
     * has it.
     */
    public void deleteConversationsByKeyPrefix(String keyPrefix) {
        synchronized (instance) {
            String sql = "SELECT * FROM "
                    + CONVERSATION_LIST_TABLE + " where custom_key like ?";
            Cursor cursor = rawQuery(sql, new String[]{keyPrefix + "%"});
            while (cursor.moveToNext()) {
                delete(CONVERSATION_LIST_TABLE,
                        "conversation_id = ?", new String[]{String.valueOf(cursor
                                .getInt(cursor.getColumnIndex("conversation_id")))});
            }
            cursor.close();
        }
    }

    /**
     * Mirrors deleteConversation, again going by the caller's state. State 1 leaves everything
     * alone and returns -1. State 3 sets the stored state to 1. Any other state, including 2,
     * deletes the row. Returns the row count of whichever write ran; messages are not touched.
     */
    public int restoreConversation(Conversation conversation) {
        synchronized (instance) {
            int result = -1;
            if (conversation.getState() != 1) {
                if (conversation.getState() == 3) {
                    ContentValues values = new ContentValues();
                    values.put("state", 1);

                    result = update(
                            CONVERSATION_LIST_TABLE,
                            values,
                            "conversation_id = ? and current_user_id = ?",
                            new String[]{String.valueOf(conversation.getConversation_id()),
                                    String.valueOf(conversation.getCurrent_user_id())});
                } else {
                    result = delete(CONVERSATION_LIST_TABLE,
                            "conversation_id = ? and current_user_id = ?",
                            new String[]{String.valueOf(conversation.getConversation_id()),
                                    String.valueOf(conversation.getCurrent_user_id())});
                }
            }

            return result;
        }
    }

    /**
     * Removes the row and all its messages whatever the state, and returns the number of messages
     * deleted.
     */
    public int deleteConversationAndMessages(Conversation conversation) {
        synchronized (instance) {
            delete(CONVERSATION_LIST_TABLE, "conversation_id = ? and current_user_id = ?", new String[]{
                    String.valueOf(conversation.getConversation_id()),
                    String.valueOf(conversation.getCurrent_user_id())
            });

            return delete(MESSAGE_LIST_TABLE, "conversation_id = ? and current_user_id = ?", new String[]{
                    String.valueOf(conversation.getConversation_id()),
                    String.valueOf(conversation.getCurrent_user_id())
            });
        }
    }

    /**
     * Returns the newest conversation, by update_at, whose interlocutor_user_ids equals userId as
     * text (for example "27"), whose state is not 2 and whose conversation_id is not -9991,
     * narrowed by graph. A non-empty graphId adds "= ?" and a fifth argument; a null or empty one
     * adds "is null" and no argument, which keeps the argument list in step with the placeholders.
     */
    public Conversation findConversationByGraph(int userId, int currentUserId,
                                                String graphId) {
        StringBuffer stringBuffer = new StringBuffer();
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(currentUserId));
        args.add(String.valueOf(userId));
        args.add(String.valueOf(2));
        args.add("-9991");
        stringBuffer.append("and graph_id");
        if (graphId != null
                && !"".equals(graphId)) {
            stringBuffer.append(" = ?");
            args.add(graphId);
        } else {
            stringBuffer.append(" is null");
        }
        Conversation conversation = null;
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? "
                + "and interlocutor_user_ids = ? and state <> ? and conversation_id <> ?"
                + stringBuffer.toString() + " ORDER BY update_at DESC";
        Cursor cursor = rawQuery(
                sql,
                args.toArray(new String[args.size()]));
        if (cursor.moveToFirst()) {
            conversation = new Conversation();
            readConversation(conversation, cursor);
        }

        cursor.close();
        return conversation;
    }

    /**
     * Inserts one message and returns its row id, or -1 when the insert throws or the database is
     * unavailable. Afterwards, if this message_id is larger than the stored highest one for the
     * user, PreferenceDatabase is updated to it. That step runs whether or not the insert
     * succeeded.
     */
    public int insertMessage(ConversationMessage message, int current_user_id) {
        synchronized (instance) {
            int result = -1;
            ContentValues values = new ContentValues();
            messageToValues(message, values);

            try {
                result = (int) insert(MESSAGE_LIST_TABLE, null, values);
                Logger.debug(
                        "[DBStoreHelper]insert message success  message id is {}",
                        message.getMessage_id());
            } catch (Exception e) {
                Logger.debug(
                        "[DBStoreHelper]insert message fail message id is {}",
                        message.getMessage_id());
                e.printStackTrace();
            }
            int lastMessageId = PreferenceDatabase.getInstance(mContext).getConversationLastMessageId(current_user_id);

            if (message.getMessage_id() > lastMessageId) {
                PreferenceDatabase.getInstance(mContext).setConversationLastMessageId(message.getMessage_id(), current_user_id);
            }
            return result;
        }
    }

    /**
     * Reuses one ContentValues without clearing it. This works because messageToValues puts the
     * same keys for every message, so each pass overwrites all of them. The PreferenceDatabase id
     * is read and possibly raised once per message, so afterwards it holds the largest message_id
     * of the list if that beats the stored one. Returns the value of the last insert, or -1 for an
     * empty list.
     */
    public int insertMessages(List<ConversationMessage> messages, int current_user_id) {
        synchronized (instance) {
            int result = -1;
            ContentValues values = new ContentValues();
            for (int i = 0; i < messages.size(); i++) {
                ConversationMessage message = messages.get(i);
                messageToValues(message, values);

                try {
                    result = (int) insert(MESSAGE_LIST_TABLE, null, values);
                    Logger.debug(
                            "[DBStoreHelper] insertMessageList insert message success message id is {}",
                            message.getMessage_id());
                } catch (Exception e) {
                    Logger.debug(
                            "[DBStoreHelper] insertMessageList message id is {}",
                            message.getMessage_id());
                    e.printStackTrace();
                }
                int lastMessageId = PreferenceDatabase.getInstance(mContext).getConversationLastMessageId(current_user_id);

                if (message.getMessage_id() > lastMessageId) {
                    PreferenceDatabase.getInstance(mContext).setConversationLastMessageId(message.getMessage_id(), current_user_id);
                }
            }
            return result;
        }
    }

    /**
     * Works like insertMessage but leaves the PreferenceDatabase id untouched. Returns the row id,
     * or -1.
     */
    public int insertMessageReturnId(ConversationMessage message) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            messageToValues(message, values);

            try {
                return (int) insert(MESSAGE_LIST_TABLE, null, values);
            } catch (Exception e) {

            }
            return -1;
        }
    }

    /**
     * Writes every column unconditionally, so the same ContentValues can be refilled for the next
     * message. The send state and the original_image flag are stored as text: state 2 becomes "2"
     * and true becomes "true". readMessage parses both back.
     */
    private void messageToValues(ConversationMessage message,
                                 ContentValues values) {
        values.put("message_id", message.getMessage_id());
        values.put("conversation_id", message.getConversation_id());
        values.put("current_user_id", message.getCurrent_user_id());
        values.put("sender_id", message.getSender_id());
        values.put("type", message.getType());
        values.put("created_at", message.getCreated_at());
        values.put("message_type",
                message.getMessage_type());
        values.put("body_text", message.getBody_text());
        values.put("article_count",
                message.getArticle_count());
        values.put("articles_json",
                message.getArticles_json());
        values.put("content_type", message.getContent_type());
        values.put("file_id", message.getFile_id());
        values.put("icon", message.getIcon());
        values.put("name", message.getName());
        values.put("size", message.getSize());
        values.put("duration", message.getDuration());
        values.put("new_flag", message.getNew_flag());
        values.put("download_url", message.getDownload_url());
        values.put("open_preview_url", message.getOpen_preview_url());
        values.put("preview", message.getPreview());
        values.put("preview_url", message.getPreview_url());
        values.put("thumbnail_url",
                message.getThumbnail_url());
        values.put("system", message.getSystem());
        values.put("state", String.valueOf(message.getMessageSendState()));
        values.put("local_attach", message.getLocalAttach_json());
        values.put("graph_json", message.getGraph_json());
        values.put("file_upload_start_index", message.getFile_upload_start_index());
        values.put("original_image", String.valueOf(message.isOriginal_image()));
        values.put("owa_url", message.getOwa_url());
    }

    /**
     * Fills a message from a row. Column lookups are by name, and id is the table's own row id,
     * distinct from message_id.
     */
    private void readMessage(ConversationMessage message, Cursor cursor) {
        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
        message.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
        message.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        message.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        message.setSender_id(cursor.getInt(cursor.getColumnIndex("sender_id")));
        message.setType(cursor.getString(cursor.getColumnIndex("type")));
        message.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
        message.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
        message.setBody_text(cursor.getString(cursor.getColumnIndex("body_text")));
        message.setArticle_count(cursor.getInt(cursor.getColumnIndex("article_count")));
        message.setArticles_json(cursor.getString(cursor.getColumnIndex("articles_json")));
        message.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
        message.setFile_id(cursor.getInt(cursor.getColumnIndex("file_id")));
        message.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        message.setName(cursor.getString(cursor.getColumnIndex("name")));
        message.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        message.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        message.setNew_flag(cursor.getString(cursor.getColumnIndex("new_flag")));
        message.setDownload_url(cursor.getString(cursor.getColumnIndex("download_url")));
        message.setOpen_preview_url(cursor.getString(cursor.getColumnIndex("open_preview_url")));
        message.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
        message.setPreview_url(cursor.getString(cursor.getColumnIndex("preview_url")));
        message.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        message.setSystem(cursor.getString(cursor.getColumnIndex("system")));
        // A NULL, empty, "null" or non-numeric state leaves the message's send state at the value
        // the new object already holds, because setMessageSendState is not called then.
        int state = 0;
        String stateStr = cursor.getString(cursor.getColumnIndex("state"));
        if (stateStr != null && !"".equals(stateStr)
                && !"null".equals(stateStr)) {
            try {
                state = Integer.parseInt(stateStr);
                message.setMessageSendState(state);
            } catch (NumberFormatException e) {

            }
        }
        message.setLocalAttach_json(cursor.getString(cursor.getColumnIndex("local_attach")));
        // These two conversions run after articles_json and local_attach have been copied in.
        // graph_json is set only after them, and convertShareGraph runs after that.
        message.convertArticleList();
        message.convertUploadFiles();
        message.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
        message.setFile_upload_start_index(cursor.getLong(cursor.getColumnIndex("file_upload_start_index")));

        // Only the exact text "true" sets original_image; NULL, empty or any other value gives
        // false.
        String original = cursor.getString(cursor.getColumnIndex("original_image"));
        if (!TextUtils.isEmpty(original) && original.equals("true")) {
            message.setOriginal_image(true);
        } else {
            message.setOriginal_image(false);
        }
        message.convertShareGraph();
        message.convertPluginInfo();
        message.setOwa_url(cursor.getString(cursor.getColumnIndex("owa_url")));
    }

    /**
     * Rewrites every message column for the row with this local id (the id column, not
     * message_id). Returns the rows changed, or -1 on an exception or while unavailable.
     */
    public int updateMessageById(ConversationMessage message) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            messageToValues(message, values);
            try {
                return update(MESSAGE_LIST_TABLE, values, "id = ?", new String[]{String.valueOf(message.getId())});
            } catch (Exception e) {

            }
            return -1;
        }
    }

    /**
     * Changes only message_type and body_text. The row is matched on message_id, conversation and
     * user together.
     */
    public int updateMessageBody(ConversationMessage message) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("message_type", message.getMessage_type());
            values.put("body_text", message.getBody_text());

            return update(
                    MESSAGE_LIST_TABLE,
                    values,
                    "message_id = ? and conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(message.getMessage_id()),
                            String.valueOf(message.getConversation_id()),
                            String.valueOf(message.getCurrent_user_id())});
        }
    }

    /**
     * Deletes by message_id and the given user id, not by each message's own current_user_id, and
     * sums the rows removed.
     */
    public int deleteMessages(List<ConversationMessage> messages,
                              int current_user_id) {
        synchronized (instance) {
            int result = 0;
            for (int i = 0; i < messages.size(); i++) {
                ConversationMessage message = messages.get(i);
                result += delete(
                        MESSAGE_LIST_TABLE,
                        "message_id = ? and current_user_id = ?",
                        new String[]{
                                String.valueOf(message.getMessage_id()),
                                String.valueOf(current_user_id)});
            }

            return result;
        }
    }

    /**
     * new_flag is stored as the text "false". The row is matched on message_id alone, so every row
     * sharing that message_id is updated, whatever its conversation or user.
     */
    public int markMessageNotNew(ConversationMessage message) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("new_flag", "false");
            return update(MESSAGE_LIST_TABLE, values, "message_id = ?", new String[]{String.valueOf(message.getMessage_id())});
        }
    }

    /**
     * Copies the message's preview_url into every row with its message_id, with no user or
     * conversation filter.
     */
    public int updatePreviewUrl(ConversationMessage message) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("preview_url", message.getPreview_url());
            return update(MESSAGE_LIST_TABLE, values, "message_id = ?", new String[]{String.valueOf(message.getMessage_id())});
        }
    }

    /**
     * Copies a message's summary into the conversation's last_msg_* columns and moves update_at to
     * the message's created_at. Which text column is set depends on message_type. A null message
     * instead writes placeholders: -999 for the id columns, empty strings for the text columns and
     * 0 for the state.
     */
    public int updateLastMessage(ConversationMessage message,
                                 int conversation_id, int current_user_id) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            if (message != null) {
                values.put("last_msg_id", message.getMessage_id());
                values.put("last_msg_system", message.getSystem());
                values.put("last_msg_sender_id", message.getSender_id());
                values.put("last_msg_type", message.getType());
                values.put("last_msg_att_id", message.getFile_id());
                values.put("last_msg_att_catalog", message.getMessage_type());
                values.put("last_msg_att_title", message.getName());
                values.put("update_at", message.getCreated_at());
                // Rich content and notification messages store their first article's title in
                // last_msg_article_title and leave last_msg_text as stored. The article list must
                // hold at least one element.
                if ("rich_content_message".equals(message.getMessage_type()) || "notification".equals(message.getMessage_type())) {
                    ConversationMessageArticle article = message.getArticleList().get(0);
                    String title = article.getTitle();
                    // Titles longer than 100 characters are cut to their first 99: a 150-character
                    // title is stored as 99 characters, while one of exactly 100 is kept whole.
                    if (title != null && title.length() > 100) {
                        title = title.substring(0, 99);
                    }
                    values.put("last_msg_article_title", title);
                } else if ("share_link".equals(message.getMessage_type())) {
                    String shareLinkText = message.getShareLink().getTitle();
                    if (shareLinkText != null && shareLinkText.length() > 100) {
                        shareLinkText = shareLinkText.substring(0, 99);
                    }
                    values.put("last_msg_text", shareLinkText);

                } else if ("app_message".equals(message.getMessage_type())) {
                    // App messages store the raw body and replace the last_msg_type set above with
                    // the message_type, here "app_message".
                    values.put("last_msg_text", message.getBody_text());
                    values.put("last_msg_type", message.getMessage_type());
                } else {
                    String bodyText = message.getBody_text();
                    if(bodyText!=null&&!"".equals(bodyText)) {
                        // Strips everything from a < to the nearest following >, so "hi
                        // <b>there</b>" becomes "hi there". This runs before the length cut, so
                        // markup does not use up the 100-character budget.
                        bodyText = bodyText.replaceAll("\\<.*?>", "");
                    }
                    if (bodyText != null && bodyText.length() > 100) {
                        bodyText = bodyText.substring(0, 99);
                    }
                    values.put("last_msg_text", bodyText);
                }

                // The send state is stored as an integer here, while messageToValues stores a
                // message's own state as text.
                values.put("last_msg_state", message.getMessageSendState());

            } else {

                values.put("last_msg_id", -999);
                values.put("last_msg_system", "");
                values.put("last_msg_sender_id", -999);
                values.put("last_msg_type", "");
                values.put("last_msg_att_id", -999);
                values.put("last_msg_att_catalog", "");
                values.put("last_msg_att_title", "");
                values.put("last_msg_article_title", "");

                values.put("last_msg_text", "");
                values.put("last_msg_state", 0);
            }
            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id)});
        }
    }

    /**
     * Writes only draft_text, so the rest of the conversation row keeps its stored values.
     */
    public int updateDraft(Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("draft_text", conversation.getDraftText());
            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * interlocutor_user_names comes from the conversation's own convertInterlocutor_user_name,
     * which is given the Context that getInstance stored.
     */
    public int updateInterlocutorNames(Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("interlocutor_user_names", conversation.convertInterlocutor_user_name(mContext));
            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * Writes the state carried by the Conversation. The transitions deleteConversation and
     * restoreConversation apply are not applied here.
     */
    public int updateConversationState(Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("state", conversation.getState());
            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * Does the same write as updateConversationState, with the same key pair.
     */
    public int updateConversationStateById(Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("state", conversation.getState());

            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * Copies a person's extension fields into personal_contact_list, matching person_id alone, so
     * the row is refreshed for every current_user_id that holds it. Returns the rows changed, or
     * -1.
     */
    public int updatePersonalExtension(WBPersonExtension personal) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("person_name", personal.getName());
            values.put("mobile_number", personal.getCellvoice1());
            values.put("preferred_mobile", personal.getPreferred_mobile());
            values.put("pinyin", personal.getPinyin());
            values.put("short_pinyin", personal.getShort_pinyin());
            values.put("avatar_url", personal.getAvatar_urlForDB());
            values.put("department_name", personal.getDepartment());
            values.put("email", personal.getEmail());
            values.put("work_number", personal.getWorkvoice());
            values.put("call_phones", personal.getCall_phones());
            values.put("email_exts", personal.getEmail_exts());

            return update(PERSONAL_CONTACT_LIST_TABLE, values, "person_id = ?", new String[]{String.valueOf(personal.getId())});
        }
    }

    /**
     * Does the same as updatePersonalExtension, but for the vip contact table, again matching
     * person_id alone.
     */
    public int updateVipExtension(WBPersonExtension vip) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("person_name", vip.getName());
            values.put("mobile_number", vip.getCellvoice1());
            values.put("preferred_mobile", vip.getPreferred_mobile());
            values.put("pinyin", vip.getPinyin());
            values.put("short_pinyin", vip.getShort_pinyin());
            values.put("avatar_url", vip.getAvatar_urlForDB());
            values.put("department_name", vip.getDepartment());
            values.put("email", vip.getEmail());
            values.put("work_number", vip.getWorkvoice());
            values.put("call_phones", vip.getCall_phones());
            values.put("email_exts", vip.getEmail_exts());

            return update(VIP_CONTACT_LIST_TABLE, values, "person_id = ?", new String[]{String.valueOf(vip.getId())});
        }
    }

    /**
     * Substring search on the name or the interlocutor names using LIKE %key%, so % or _ in key
     * work as wildcards. Rows are sorted like the conversation list and capped at limit. The query
     * goes to database directly and skips the availability check.
     */
    public List<Conversation> searchConversations(int current_user_id, String key, int limit) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and (conversation_name like ? or interlocutor_user_names like ?) ORDER BY display_order DESC, top_at DESC, update_at DESC LIMIT ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(current_user_id), "%" + key + "%", "%" + key + "%", String.valueOf(limit)});

        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            readConversation(conversation, cursor);
            conversations.add(conversation);
        }
        cursor.close();

        return conversations;
    }

    /**
     * Returns every conversation of the user except those in state 2. They are ordered by
     * display_order, then top_at, then update_at, all descending, so a larger display_order ranks
     * above any pin.
     */
    public List<Conversation> getConversations(int current_user_id) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and state <> ? ORDER BY display_order DESC, top_at DESC, update_at DESC";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(2)});

        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            readConversation(conversation, cursor);
            conversations.add(conversation);
        }
        cursor.close();

        return conversations;
    }

    /**
     * Returns at most 30 rows with ocu_id 0 and a conversation_id other than -9991. Unlike
     * getConversations it does not filter on state, and it reads database directly.
     */
    public List<Conversation> getNormalConversations(int current_user_id) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and conversation_id <> -9991"
                + " and ocu_id = 0"
                + " ORDER BY display_order DESC, top_at DESC, update_at DESC limit 30";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(current_user_id)});

        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            readConversation(conversation, cursor);
            conversations.add(conversation);
        }
        cursor.close();

        return conversations;
    }

    /**
     * catalog_id is compared with the argument as text. State 2 rows are left out, and rows use
     * the same ordering as getConversations.
     */
    public List<Conversation> getConversationsByCatalog(int current_user_id,
                                                        String catalog_id) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? "
                + "and state <> ? and catalog_id = ?"
                + " ORDER BY display_order DESC, top_at DESC, update_at DESC";
        Cursor cursor = rawQuery(
                sql,
                new String[]{String.valueOf(current_user_id),
                        String.valueOf(2),
                        catalog_id});

        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            readConversation(conversation, cursor);
            conversations.add(conversation);
        }
        cursor.close();

        return conversations;
    }

    /**
     * Returns person ids as strings, so 42 becomes "42", and only for vip rows whose role_code is
     * 1.
     */
    public List<String> getVipPersonIds(int current_user_id) {
        List<String> personIds = new ArrayList<String>();

        String sql = "SELECT person_id FROM "
                + VIP_CONTACT_LIST_TABLE
                + " where role_code = 1 and current_user_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id)});

        while (cursor.moveToNext()) {
            personIds.add(String.valueOf(cursor.getInt(0)));
        }
        cursor.close();

        return personIds;
    }

    /**
     * Returns conversations linked to an ocu (ocu_id above 0) in whatever order the database
     * yields, without a state filter.
     */
    public List<Conversation> getConversationsWithOcu(int current_user_id) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE + " where current_user_id = ? and ocu_id > 0 ";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id)});

        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            readConversation(conversation, cursor);
            conversations.add(conversation);
        }
        cursor.close();

        return conversations;
    }

    /**
     * Returns every conversation of the user for one ocu_id, with no state filter and no ordering.
     */
    public List<Conversation> getConversationsByOcu(int current_user_id, int ocu_id) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE + " where current_user_id = ? and ocu_id = ? ";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(ocu_id)});

        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            readConversation(conversation, cursor);
            conversations.add(conversation);
        }
        cursor.close();

        return conversations;
    }

    /**
     * multi_user is matched as the text 'true', and state is compared against the bound value 1,
     * keeping the rows whose state compares greater.
     */
    public List<Conversation> getMultiUserConversations(int current_user_id) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE + " where current_user_id = ? and multi_user = 'true' and state > ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(1)});

        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            readConversation(conversation, cursor);
            conversations.add(conversation);
        }
        cursor.close();
        return conversations;
    }

    /**
     * Flips pinning based on the caller's isTop. A pinned conversation gets top_at cleared to an
     * empty string; any other gets the current time in milliseconds as text. The caller's object
     * is updated the same way, so it matches the row without a reload.
     */
    public int toggleTop(Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            long currentTimeMillis = System.currentTimeMillis();
            if (conversation.isTop()) {
                values.put("top_at", "");
                conversation.setTop_at("");
            } else {
                values.put("top_at", String.valueOf(currentTimeMillis));
                conversation.setTop_at(String.valueOf(currentTimeMillis));
            }
            return update(
                    CONVERSATION_LIST_TABLE,
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * Returns the stored unread count, or 0 when no row matches.
     */
    public int getUnreadCount(int conversation_id, int current_user_id) {
        int unreadCount = 0;
        String sql = "SELECT unread_msg_count FROM "
                + CONVERSATION_LIST_TABLE
                + " WHERE conversation_id = ? and current_user_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id)});

        if (cursor.moveToFirst()) {
            unreadCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadCount;
    }

    /**
     * Sums the unread counts of the user's conversations outside state 2 whose catalog_id equals
     * kind as text. An aggregate without GROUP BY returns one row, so the cursor has that row.
     * With no matching conversations the sum is NULL, which getInt returns as 0.
     */
    public int sumUnreadCount(int current_user_id, int kind) {
        int unreadCount = -1;
        String sql = "SELECT sum(unread_msg_count) FROM " + CONVERSATION_LIST_TABLE + " WHERE current_user_id = ? and state <> ? and catalog_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(2), String.valueOf(kind)});
        if (cursor.moveToFirst()) {
            unreadCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadCount;
    }

    /**
     * Leaves out state 2 rows and conversations whose is_notify is the text "false". Like
     * sumUnreadCount, it gives 0 when nothing matches.
     */
    public int getUnreadCountForUser(int currentUserId) {
        int unreadCount = -1;
        String sql = "SELECT sum(unread_msg_count) FROM " + CONVERSATION_LIST_TABLE + " WHERE current_user_id = ? and state <> ? and is_notify <> ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(currentUserId), String.valueOf(2), "false"});
        if (cursor.moveToFirst()) {
            unreadCount = cursor.getInt(0);
        }
        cursor.close();

        return unreadCount;
    }

    /**
     * currentUserIds is pasted into the IN list, so it must be comma-separated ids such as "3,7".
     * The sum covers all those users together.
     */
    public int getUnreadCountForUsers(String currentUserIds) {
        int unreadCount = -1;
        String sql = "SELECT sum(unread_msg_count) FROM " + CONVERSATION_LIST_TABLE + " WHERE state <> ? and is_notify <> ? and current_user_id in (" + currentUserIds + ")";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(2), "false"});

        if (cursor.moveToFirst()) {
            unreadCount = cursor.getInt(0);
        }

        cursor.close();

        return unreadCount;
    }

    /**
     * Returns the most recently updated conversation for this ocu, or null when none exists.
     */
    public Conversation getConversationByOcu(int ocu_id, int current_user_id) {
        Conversation conversation = null;

        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC";
        Cursor cursor = rawQuery(sql,
                new String[]{String.valueOf(current_user_id), String.valueOf(ocu_id)});
        if (cursor.moveToFirst()) {
            conversation = new Conversation();
            readConversation(conversation, cursor);
        }

        cursor.close();
        return conversation;
    }

    /**
     * Runs the same query as getConversationByOcu, with the ocu id passed as a string.
     */
    public Conversation getConversationByOcuId(String ocu, int current_user_id) {
        Conversation conversation = null;

        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC";
        Cursor cursor = rawQuery(sql,
                new String[]{String.valueOf(current_user_id), String.valueOf(ocu)});
        if (cursor.moveToFirst()) {
            conversation = new Conversation();
            readConversation(conversation, cursor);
        }

        cursor.close();
        return conversation;
    }

    /**
     * The sort has an effect only if the same pair is stored more than once; the first row wins.
     */
    public Conversation getConversationByConvId(int conversation_id, int current_user_id) {
        Conversation conversation = null;

        String sql = "SELECT * FROM "
                + CONVERSATION_LIST_TABLE
                + " where current_user_id = ? and conversation_id = ? ORDER BY update_at DESC";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(conversation_id)});
        if (cursor.moveToFirst()) {
            conversation = new Conversation();
            readConversation(conversation, cursor);
        }

        cursor.close();
        return conversation;
    }

    /**
     * Takes the first row with this message_id, from any user or conversation, and returns -1 when
     * there is none.
     */
    public int getConversationIdByMessage(String messageId) {
        int conversation_id = -1;
        String sql = "SELECT conversation_id FROM "
                + MESSAGE_LIST_TABLE + " where message_id = ? LIMIT 1";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(messageId)});

        if (cursor.moveToFirst()) {
            conversation_id = cursor.getInt(0);
        }
        cursor.close();

        return conversation_id;
    }

    /**
     * message_id is bound as given. If several rows share it for this user, the newest by
     * created_at is returned.
     */
    public ConversationMessage getMessageById(String message_id, int current_user_id) {
        ConversationMessage message = null;
        String sql = "SELECT * FROM "
                + MESSAGE_LIST_TABLE
                + " where message_id = ? and current_user_id = ? ORDER BY created_at DESC limit 1";
        Cursor cursor = rawQuery(sql, new String[]{message_id, String.valueOf(current_user_id)});

        if (cursor.moveToFirst()) {
            message = new ConversationMessage();
            readMessage(message, cursor);
        }
        cursor.close();

        return message;
    }

    /**
     * Returns the newest message by created_at, or null when the conversation has no messages.
     */
    public ConversationMessage getLatestMessage(int conversation_id, int current_user_id) {
        ConversationMessage message = null;
        String sql = "SELECT * FROM "
                + MESSAGE_LIST_TABLE
                + " where conversation_id = ? and current_user_id = ? ORDER BY created_at DESC limit 1";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id)});

        if (cursor.moveToFirst()) {
            message = new ConversationMessage();
            readMessage(message, cursor);
        }
        cursor.close();

        return message;
    }

    /**
     * The inner query takes count messages, newest first, after skipping start of them; the outer
     * query turns that page into oldest-first order. With 50 messages, start 0 and count 20 give
     * the newest 20, while start 20 gives the 21st to 40th newest, each page in chronological
     * order.
     */
    public List<ConversationMessage> getMessageList(int conversation_id, int current_user_id,
                                                    int start, int count) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM "
                + MESSAGE_LIST_TABLE
                + " where conversation_id = ? and current_user_id = ? ORDER BY created_at DESC limit ? offset ?";
        sql = "SELECT * FROM (" + sql + ") ORDER BY created_at ASC";
        Cursor cursor = rawQuery(sql, new String[]{
                String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(count),
                String.valueOf(start)});

        while (cursor.moveToNext()) {
            ConversationMessage message = new ConversationMessage();
            readMessage(message, cursor);
            messages.add(message);
        }
        cursor.close();

        return messages;
    }

    /**
     * Returns the newest count messages, oldest first; this is getMessageList with no offset.
     */
    public List<ConversationMessage> getRecentMessages(int conversation_id, int current_user_id, int count) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM "
                + MESSAGE_LIST_TABLE
                + " where conversation_id = ? and current_user_id = ? ORDER BY created_at DESC limit ?";
        sql = "SELECT * FROM (" + sql + ") ORDER BY created_at ASC";
        Cursor cursor = rawQuery(sql,
                new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(count)});

        while (cursor.moveToNext()) {
            ConversationMessage message = new ConversationMessage();
            readMessage(message, cursor);
            messages.add(message);
        }
        cursor.close();

        return messages;
    }

    /**
     * Returns the oldest of the latest count messages not sent by the current user. With count 5,
     * the inner query takes the five newest messages from others and the outer query picks the
     * earliest of those five.
     */
    public ConversationMessage getEarliestRecentMessage(int conversation_id, int current_user_id, int count) {
        ConversationMessage message = null;
        String sql = "SELECT * FROM "
                + MESSAGE_LIST_TABLE
                + " where conversation_id = ? and current_user_id = ? and sender_id <> ? ORDER BY created_at DESC limit ?";
        sql = "SELECT * FROM (" + sql + ") ORDER BY created_at ASC limit 1";
        Cursor cursor = rawQuery(sql,
                new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id),
                        String.valueOf(current_user_id), String.valueOf(count)});

        if (cursor.moveToFirst()) {
            message = new ConversationMessage();
            readMessage(message, cursor);
        }

        cursor.close();

        return message;
    }

    /**
     * from_id is compared with the local id column, not message_id, and the bound is inclusive.
     */
    public List<ConversationMessage> getMessagesFromId(int conversation_id, int current_user_id, int from_id) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM " + MESSAGE_LIST_TABLE + " where conversation_id = ? and current_user_id = ? and id >= ? ORDER BY created_at ASC";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(from_id)});

        while (cursor.moveToNext()) {
            ConversationMessage message = new ConversationMessage();
            readMessage(message, cursor);
            messages.add(message);
        }
        cursor.close();

        return messages;
    }

    /**
     * message_type is matched exactly. Results are oldest first.
     */
    public List<ConversationMessage> getMessagesByType(int conversation_id, int current_user_id, String message_type) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM " + MESSAGE_LIST_TABLE + " where conversation_id = ? and current_user_id = ? and message_type = ? ORDER BY created_at ASC";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id), message_type});

        while (cursor.moveToNext()) {
            ConversationMessage message = new ConversationMessage();
            readMessage(message, cursor);
            messages.add(message);
        }
        cursor.close();

        return messages;
    }

    /**
     * Finds the newest message whose state text is "0" in the conversation, across all users; ties
     * on created_at go to the larger message_id. LIMIT 1 is bound as an argument, so the list
     * holds at most one message. Its body and id are logged at error level.
     */
    public ConversationMessage getLatestLocalMessage(int conversation_id) {
        ConversationMessage lcm = null;
        List<ConversationMessage> localMessages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM " + MESSAGE_LIST_TABLE + " WHERE state = ? " + " and conversation_id = ? " + "ORDER BY " + " created_at DESC , message_id DESC LIMIT ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(0), String.valueOf(conversation_id), String.valueOf(1)});

        while (cursor.moveToNext()) {
            ConversationMessage lc = new ConversationMessage();
            readMessage(lc, cursor);
            localMessages.add(lc);
        }
        if (!localMessages.isEmpty()) {
            lcm = localMessages.get(0);
            Log.e("DBStoreHelper", "[getlocalLastMessageId]getBody_text:"
                    + lcm.getBody_text());
            Log.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:"
                    + lcm.getMessage_id());
        }
        cursor.close();

        return lcm;
    }

    /**
     * Runs the same search over one user's messages with a limit chosen by the caller. Only the
     * first row's message_id is used, so any positive limit gives the same result. -1 comes back
     * when no row has state "0".
     */
    public int getLatestLocalMessageId(int current_user_id, int limit) {
        int messag_id = -1;
        List<ConversationMessage> localMessages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM " + MESSAGE_LIST_TABLE
                + " WHERE state = ? " + " and current_user_id = ? "
                + "ORDER BY "
                + " created_at DESC , message_id DESC LIMIT ?";
        Cursor cursor = rawQuery(
                sql,
                new String[] { String.valueOf(0),
                        String.valueOf(current_user_id),
                        String.valueOf(limit) });

        while (cursor.moveToNext()) {
            ConversationMessage lc = new ConversationMessage();
            readMessage(lc, cursor);
            localMessages.add(lc);
        }
        if (!localMessages.isEmpty()) {
            ConversationMessage lcm = localMessages.get(0);
            messag_id = lcm.getMessage_id();
            Log.e("DBStoreHelper",
                    "[getlocalLastMessageId]getBody_text:" + lcm.getBody_text());
            Log.e("DBStoreHelper",
                    "[getlocalLastMessageId]getMessage_id:" + lcm.getMessage_id());
        }
        cursor.close();

        return messag_id;
    }

    /**
     * Returns just the message_id values, oldest first, for one exact message_type.
     */
    public List<Integer> getMessageIdsByType(int conversation_id, int current_user_id, String message_type) {
        List<Integer> message_ids = new ArrayList<Integer>();
        String sql = "SELECT * FROM " + MESSAGE_LIST_TABLE + " where conversation_id = ? and current_user_id = ? and message_type = ? ORDER BY created_at ASC";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id), message_type});

        while (cursor.moveToNext()) {
            message_ids.add(cursor.getInt(cursor.getColumnIndex("message_id")));
        }
        cursor.close();

        return message_ids;
    }

    /**
     * Returns the full rows for the same filter as hasMessagesFromSenders; senders_id must take
     * the same comma-separated form.
     */
    public List<ConversationMessage> getMessagesBySenders(int conversation_id, int current_user_id, int last_msg_id, String senders_id) {

        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM ( SELECT * FROM "
                + MESSAGE_LIST_TABLE
                + " where conversation_id = ? and current_user_id = ? and sender_id <> ?  and message_id >= ?"
                + " ORDER BY created_at DESC) where sender_id in ("
                + senders_id + ")";
        Cursor cursor = rawQuery(
                sql,
                new String[]{String.valueOf(conversation_id),
                        String.valueOf(current_user_id),
                        String.valueOf(current_user_id),
                        String.valueOf(last_msg_id)
                });

        while (cursor.moveToNext()) {
            ConversationMessage message = new ConversationMessage();
            readMessage(message, cursor);
            messages.add(message);
        }
        cursor.close();

        return messages;
    }

    /**
     * Returns only text messages whose body contains key, newest first, capped at limit.
     */
    public List<ConversationMessage> searchMessages(int current_user_id,
                                                    String key, int limit) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        String sql = "SELECT * FROM "
                + MESSAGE_LIST_TABLE
                + " where current_user_id = ? and "
                + "message_type = ? and body_text like ? and message_type <> ?"
                + " ORDER BY created_at DESC LIMIT ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id),
                "text_message",
                "%" + key + "%", "revoked_message", String.valueOf(limit)});

        while (cursor.moveToNext()) {
            ConversationMessage message = new ConversationMessage();
            readMessage(message, cursor);
            messages.add(message);
        }
        cursor.close();

        return messages;
    }

    /**
     * For an existing owner (same user and public_person_id) it refreshes the name, avatar,
     * signature, ocu fields and follow flag, keeps role_code and display_order, and returns the
     * rows changed. For a new owner it sets display order "99999" on the caller's object, inserts,
     * and returns the row id cast to int.
     */
    public int saveOcuOwner(ConversationOCUOwner ocuOwner) {
        synchronized (instance) {

            boolean hasOcuOwner = hasOcuOwner(ocuOwner.getCurrent_user_id(),
                    ocuOwner.getPublic_person_id());

            int result;
            ContentValues values = new ContentValues();
            if (hasOcuOwner) {
                values.put("person_name", ocuOwner.getPerson_name());
                values.put("avatar_url", ocuOwner.getAvatar_urlForDB());
                values.put("signature", ocuOwner.getSignature());
                values.put("ocu_json", ocuOwner.getOcuID());
                values.put("ocu_type", ocuOwner.getOcuType());
                values.put("followed_by_current", String.valueOf(ocuOwner.isFollowed_by_current()));
                result = update(OCU_INFO_LIST_TABLE, values,
                        "current_user_id = ? and public_person_id = ?", new String[]{String.valueOf(ocuOwner.getCurrent_user_id()),
                                String.valueOf(ocuOwner.getPublic_person_id())});
            } else {
                ocuOwner.setDisplayOrder("99999");
                ocuOwnerToValues(ocuOwner, values);
                result = (int) insert(OCU_INFO_LIST_TABLE, null, values);
            }

            return result;
        }
    }

    /**
     * Handles each item as saveOcuOwner does, except that the update matches public_person_id
     * alone and failures are printed and skipped. result sums the row counts and inserted row ids.
     */
    public int upsertOcuOwners(List<ConversationOCUOwner> ocuOwners) {
        synchronized (instance) {
            int result = 0;

            for (int i = 0; i < ocuOwners.size(); i++) {
                ConversationOCUOwner ocuOwner = ocuOwners.get(i);
                boolean hasOcuOwner = hasOcuOwner(ocuOwner.getCurrent_user_id(),
                        ocuOwner.getPublic_person_id());
                ContentValues values = new ContentValues();
                if (hasOcuOwner) {
                    values.put("person_name", ocuOwner.getPerson_name());
                    values.put("avatar_url", ocuOwner.getAvatar_urlForDB());
                    values.put("signature", ocuOwner.getSignature());
                    values.put("ocu_json", ocuOwner.getOcuID());
                    values.put("ocu_type", ocuOwner.getOcuType());
                    values.put("followed_by_current", String.valueOf(ocuOwner.isFollowed_by_current()));
                    try {
                        result += update(OCU_INFO_LIST_TABLE, values, "public_person_id = ?",
                                new String[]{String.valueOf(ocuOwner.getPublic_person_id())});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    values = new ContentValues();
                    ocuOwner.setDisplayOrder("99999");
                    ocuOwnerToValues(ocuOwner, values);
                    try {
                        result += (int) insert(OCU_INFO_LIST_TABLE, null, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }
    }

    /**
     * Rewrites the conversation row found by its local id with every column from
     * conversationToValues except draft_text, so a stored draft survives. It then moves all
     * messages from old_conversation_id to the new conversation_id, with no current_user_id
     * filter. If the first update throws, the message move is skipped, and every exception is
     * swallowed.
     */
    public void replaceConversation(int old_conversation_id,
                                    Conversation conversation) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            conversationToValues(conversation, values);
            values.remove("draft_text");
            try {
                update(CONVERSATION_LIST_TABLE, values, "id = ?", new String[] { String.valueOf(conversation.getId()) });
                values = new ContentValues();
                values.put("conversation_id", conversation.getConversation_id());

                update(MESSAGE_LIST_TABLE, values, "conversation_id = ?", new String[] { String.valueOf(old_conversation_id) });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Deletes each listed owner under its own user. result keeps only the last delete's count.
     */
    public int deleteOcuOwners(List<ConversationOCUOwner> ocuOwners) {
        synchronized (instance) {
            int result = 0;
            for (int i = 0; i < ocuOwners.size(); i++) {
                ConversationOCUOwner ocuOwner = ocuOwners.get(i);

                result = delete(OCU_INFO_LIST_TABLE,
                        "current_user_id = ? and public_person_id = ?", new String[]{
                                String.valueOf(ocuOwner.getCurrent_user_id()),
                                String.valueOf(ocuOwner.getPublic_person_id())});
            }
            return result;
        }
    }

    /**
     * Removes one owner row for this user. Returns the rows deleted, or -1 while unavailable.
     */
    public int deleteOcuOwner(int current_user_id, int public_person_id) {
        synchronized (instance) {
            return delete(OCU_INFO_LIST_TABLE,
                    "current_user_id = ? and public_person_id = ?", new String[]{
                            String.valueOf(current_user_id),
                            String.valueOf(public_person_id)});
        }
    }

    /**
     * Uses the same position scheme as updateAppOrder, writing 0, 1, 2 and so on into
     * display_order, matched by public_person_id given as text. Returns only the last update's row
     * count.
     */
    public int updateOcuDisplayOrder(List<String> ids, int current_user_id) {
        int result = 0;
        synchronized (instance) {

            ContentValues values = new ContentValues();
            for (int i = 0; i < ids.size(); i++) {
                values.put("display_order", i);
                result = update(OCU_INFO_LIST_TABLE, values, "current_user_id = ? and public_person_id = ?", new String[]{String.valueOf(current_user_id),
                        ids.get(i)});
            }
            return result;
        }
    }

    /**
     * count(0) always returns one row, so the answer is true only when at least one owner row
     * matches.
     */
    public boolean hasOcuOwner(int current_user_id, int public_person_id) {
        boolean has = false;
        String sql = "SELECT count(0) FROM " + OCU_INFO_LIST_TABLE
                + " where current_user_id = ? and public_person_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(public_person_id)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                has = true;
            }
        }
        cursor.close();

        return has;
    }

    /**
     * Returns the owner for this public_person_id under the user, or null when none exists.
     */
    public ConversationOCUOwner getOcuOwnerByPublicId(int public_person_id,
                                                      int current_user_id) {
        ConversationOCUOwner ocuOwner = null;
        String sql = "SELECT * FROM "
                + OCU_INFO_LIST_TABLE
                + " where current_user_id = ? and public_person_id = ?";
        Cursor cursor = rawQuery(sql,
                new String[]{String.valueOf(current_user_id), String.valueOf(public_person_id)});
        if (cursor.moveToFirst()) {
            ocuOwner = new ConversationOCUOwner();
            readOcuOwner(ocuOwner, cursor);
        }

        cursor.close();

        return ocuOwner;
    }

    /**
     * Matches the ocu_json column against ocuId as text; ocuOwnerToValues fills that column from
     * getOcuID.
     */
    public ConversationOCUOwner getOcuOwnerByJson(int ocuId,
                                                  int current_user_id) {
        ConversationOCUOwner ocuOwner = null;
        String sql = "SELECT * FROM "
                + OCU_INFO_LIST_TABLE
                + " where current_user_id = ? and ocu_json = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(ocuId)});
        if (cursor.moveToFirst()) {
            ocuOwner = new ConversationOCUOwner();
            readOcuOwner(ocuOwner, cursor);
        }

        cursor.close();

        return ocuOwner;
    }

    /**
     * Returns every owner of the user, unordered, as an empty list when there are none.
     */
    public List<ConversationOCUOwner> getOcuOwners(int current_user_id) {
        List<ConversationOCUOwner> ocuOwners = new ArrayList<ConversationOCUOwner>();
        String sql = "SELECT * FROM " + OCU_INFO_LIST_TABLE + " where current_user_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id)});

        while (cursor.moveToNext()) {
            ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
            readOcuOwner(ocuOwner, cursor);
            ocuOwners.add(ocuOwner);
        }
        cursor.close();
        return ocuOwners;
    }

    /**
     * Matches ocu_type against the given value or 2 and orders by display_order. Owners inserted
     * by saveOcuOwner or upsertOcuOwners hold "99999" until updateOcuDisplayOrder rewrites it.
     */
    public List<ConversationOCUOwner> getOcuOwnersByType(int current_user_id, String ocu_type) {
        List<ConversationOCUOwner> ocuOwners = new ArrayList<ConversationOCUOwner>();
        String sql = "SELECT * FROM " + OCU_INFO_LIST_TABLE + " where current_user_id = ? and ocu_type in (?, 2) ORDER BY display_order ASC";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), ocu_type});

        while (cursor.moveToNext()) {
            ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
            readOcuOwner(ocuOwner, cursor);
            ocuOwners.add(ocuOwner);
        }
        cursor.close();
        return ocuOwners;
    }

    /**
     * Builds the full column set for an insert. followed_by_current is stored as the text of the
     * boolean.
     */
    private void ocuOwnerToValues(ConversationOCUOwner ocuOwner,
                                  ContentValues values) {
        values.put("current_user_id", ocuOwner.getCurrent_user_id());
        values.put("public_person_id", ocuOwner.getPublic_person_id());
        values.put("person_name", ocuOwner.getPerson_name());
        values.put("role_code", ocuOwner.getRole_code());
        values.put("avatar_url", ocuOwner.getAvatar_urlForDB());
        values.put("signature", ocuOwner.getSignature());
        values.put("ocu_json", ocuOwner.getOcuID());
        values.put("display_order", ocuOwner.getDisplayOrder());
        values.put("ocu_type", ocuOwner.getOcuType());
        values.put("followed_by_current",
                String.valueOf(ocuOwner.isFollowed_by_current()));
    }

    /**
     * followed_by_current is read as text through Boolean.parseBoolean, so only "true", in any
     * letter case, reads as true.
     */
    private void readOcuOwner(ConversationOCUOwner ocuOwner, Cursor cursor) {
        ocuOwner.setId(cursor.getInt(cursor.getColumnIndex("id")));
        ocuOwner.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        ocuOwner.setPublic_person_id(cursor.getInt(cursor.getColumnIndex("public_person_id")));
        ocuOwner.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
        ocuOwner.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        ocuOwner.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        ocuOwner.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        ocuOwner.setOcuID(cursor.getString(cursor.getColumnIndex("ocu_json")));
        ocuOwner.setDisplayOrder(cursor.getString(cursor.getColumnIndex("display_order")));
        ocuOwner.setOcuType(cursor.getString(cursor.getColumnIndex("ocu_type")));
        ocuOwner.setFollowed_by_current(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("followed_by_current"))));
    }

    /**
     * Keyed by address and user. An existing contact gets update_at, name and user_avatar
     * refreshed; a new one is inserted whole. Returns 1 in both branches, whatever the write
     * reports. The existence check calls database.rawQuery directly, outside the availability
     * guard that the later update or insert still apply.
     */
    public int saveMailContact(MailContact contact) {
        int result = 0;
        synchronized (instance) {
            boolean hasContact = false;
            String sql = "SELECT count(0) FROM " + MAIL_CONTACT_LIST_TABLE
                    + " WHERE address = ? and current_user_id = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{contact.getEmail(), String.valueOf(contact.getCurrent_user_id())});
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    hasContact = true;
                }
            }

            cursor.close();

            ContentValues values = new ContentValues();
            if (hasContact) {
                result = 1;
                values.put("update_at", contact.getUpdate_at());
                values.put("name", contact.getName());
                values.put("user_avatar", contact.getUser_avatar());
                update(MAIL_CONTACT_LIST_TABLE, values, "address = ? and current_user_id = ?", new String[]{contact.getEmail(), String.valueOf(contact.getCurrent_user_id())});
            } else {
                result = 1;
                mailContactToValues(contact, values);
                insert(MAIL_CONTACT_LIST_TABLE, null, values);
            }
            return result;
        }
    }

    /**
     * Builds the full column set for an insert; the email goes into the address column.
     */
    private void mailContactToValues(MailContact contact, ContentValues values) {

        values.put("name", contact.getName());
        values.put("address", contact.getEmail());
        values.put("user_id", contact.getUser_id());
        values.put("user_avatar", contact.getUser_avatar());
        values.put("type", contact.getType());
        values.put("update_at", contact.getUpdate_at());
        values.put("current_user_id", contact.getCurrent_user_id());
    }

    /**
     * Reads the contact columns back, with address mapped to email; user_avatar is not read here.
     */
    private void readMailContact(MailContact contact, Cursor cursor) {
        contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contact.setName(cursor.getString(cursor.getColumnIndex("name")));
        contact.setEmail(cursor.getString(cursor.getColumnIndex("address")));
        contact.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        contact.setType(cursor.getString(cursor.getColumnIndex("type")));
        contact.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        contact.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
    }

    /**
     * Returns up to three contacts, newest update_at first. A non-empty search_text keeps
     * addresses that contain it; a null or empty one returns the three most recent.
     */
    public List<MailContact> getMailContactsBySearch(int current_user_id,
                                                     String search_text) {
        List<MailContact> mailContacts = new ArrayList<MailContact>();
        String sql;
        Cursor cursor;
        if (search_text != null && !"".equals(search_text)) {
            sql = "SELECT * FROM "
                    + MAIL_CONTACT_LIST_TABLE
                    + " where current_user_id = ? and address like ? ORDER BY update_at DESC limit 3";
            cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), "%" + search_text + "%"});
        } else {
            sql = "SELECT * FROM "
                    + MAIL_CONTACT_LIST_TABLE
                    + " where current_user_id = ? "
                    + "ORDER BY update_at DESC limit 3";
            cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id)});
        }

        while (cursor.moveToNext()) {
            MailContact mailContact = new MailContact();
            readMailContact(mailContact, cursor);
            mailContacts.add(mailContact);
        }
        cursor.close();
        return mailContacts;
    }

    /**
     * Matches search_text as a substring of the short pinyin, pinyin, name, mobile number or
     * preferred mobile, for role_code 1 rows only. A null search_text turns into the pattern
     * "%null%".
     */
    public List<ContactPeople> getPersonalContactsBySearch(int current_user_id,
                                                           String search_text) {
        List<ContactPeople> personalContacts = new ArrayList<ContactPeople>();

        String sql = "SELECT * FROM "
                + PERSONAL_CONTACT_LIST_TABLE
                + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? "
                + "or pinyin like ? or person_name like ? or mobile_number like ? "
                + "or preferred_mobile like ? )";
        Cursor cursor = database.rawQuery(
                sql,
                new String[]{String.valueOf(current_user_id),
                        "%" + search_text + "%", "%" + search_text + "%",
                        "%" + search_text + "%", "%" + search_text + "%",
                        "%" + search_text + "%",});

        while (cursor.moveToNext()) {
            ContactPeople contactPeople = new ContactPeople(
                    IContact.ContactType.PEOPLE);
            readPeople(contactPeople, cursor);

            personalContacts.add(contactPeople);
        }
        cursor.close();

        return personalContacts;
    }

    /**
     * Returns all of the user's personal contacts with role_code 1, unordered.
     */
    public List<ContactPeople> getPersonalContacts(int current_user_id) {
        List<ContactPeople> personalContacts = new ArrayList<ContactPeople>();

        String sql = "SELECT * FROM "
                + PERSONAL_CONTACT_LIST_TABLE
                + " where role_code = 1 and current_user_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id)});

        while (cursor.moveToNext()) {
            ContactPeople contactPeople = new ContactPeople(
                    IContact.ContactType.PEOPLE);
            readPeople(contactPeople, cursor);
            personalContacts.add(contactPeople);
        }
        cursor.close();

        return personalContacts;
    }

    /**
     * Keeps the last matching row when there are several, and returns null when there is none.
     * Unlike the list readers, it does not filter on role_code.
     */
    public ContactPeople getPersonalContact(int current_user_id, int person_id) {
        String sql = "SELECT * FROM "
                + PERSONAL_CONTACT_LIST_TABLE
                + " where current_user_id = ? and person_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(person_id)});
        ContactPeople people = null;
        while (cursor.moveToNext()) {
            people = new ContactPeople(IContact.ContactType.PEOPLE);
            readPeople(people, cursor);
        }

        cursor.close();

        return people;
    }

    /**
     * Deletes, then inserts, each contact so it is written whole under the given current_user_id.
     * One ContentValues serves every contact because peopleToValues puts all of its keys each
     * time. result adds the rows deleted and the inserted row ids.
     */
    public int replacePersonalContacts(List<ContactPeople> contacts, int current_user_id) {
        synchronized (instance) {
            int result = 0;
            ContentValues values = new ContentValues();
            for (int i = 0; i < contacts.size(); i++) {
                ContactPeople contactPeople = contacts.get(i);
                result += delete(PERSONAL_CONTACT_LIST_TABLE,
                        "current_user_id = ? and person_id = ?", new String[]{String.valueOf(current_user_id),
                                String.valueOf(contactPeople.getPerson_id())});
                peopleToValues(contactPeople, values, current_user_id);
                result += (int) insert(PERSONAL_CONTACT_LIST_TABLE, null, values);
            }
            return result;
        }
    }

    /**
     * Matches person_id alone. Unlike peopleToValues, it does not write role_code or email_exts,
     * which keep their stored values.
     */
    public int updatePersonalContact(ContactPeople contact) {
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("person_name", contact.getPerson_name());
            values.put("mobile_number", contact.getMobile_number());
            values.put("preferred_mobile", contact.getPreferred_mobile());
            values.put("pinyin", contact.getPinyin());
            values.put("short_pinyin", contact.getShort_pinyin());
            values.put("avatar_url", contact.getAvatar_urlForDB());
            values.put("department_name", contact.getDept_name());
            values.put("email", contact.getEmail());
            values.put("work_number", contact.getWork_number());
            values.put("call_phones", contact.getCall_phones());
            values.put("login_name", contact.getLogin_name());

            return update(PERSONAL_CONTACT_LIST_TABLE, values,
                    "person_id = ?", new String[]{String.valueOf(contact
                            .getPerson_id())});

        }
    }

    /**
     * Deletes each contact under the given user id and sums the rows removed.
     */
    public int deletePersonalContacts(List<ContactPeople> contacts, int current_user_id) {
        synchronized (instance) {
            int result = 0;
            for (int i = 0; i < contacts.size(); i++) {
                ContactPeople contactPeople = contacts.get(i);
                result += delete(PERSONAL_CONTACT_LIST_TABLE, "current_user_id = ? and person_id = ?",
                        new String[]{String.valueOf(current_user_id), String.valueOf(contactPeople.getPerson_id())});
            }
            return result;
        }
    }

    /**
     * Removes one personal contact for this user. Returns the rows deleted, or -1 while
     * unavailable.
     */
    public int deletePersonalContact(int current_user_id, int person_id) {
        synchronized (instance) {
            return delete(PERSONAL_CONTACT_LIST_TABLE, "current_user_id = ? and person_id = ?",
                    new String[]{String.valueOf(current_user_id), String.valueOf(person_id)});
        }
    }

    /**
     * Runs the same substring search as getPersonalContactsBySearch, on the vip table; it also
     * reads database directly.
     */
    public List<ContactPeople> getVipContactsBySearch(int current_user_id, String search_text) {

        List<ContactPeople> vipContacts = new ArrayList<ContactPeople>();

        String sql = "SELECT * FROM "
                + VIP_CONTACT_LIST_TABLE
                + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? "
                + "or pinyin like ? or person_name like ? or mobile_number like ? "
                + "or preferred_mobile like ? )";
        Cursor cursor = database.rawQuery(
                sql,
                new String[]{String.valueOf(current_user_id),
                        "%" + search_text + "%", "%" + search_text + "%",
                        "%" + search_text + "%", "%" + search_text + "%",
                        "%" + search_text + "%",});

        while (cursor.moveToNext()) {
            ContactPeople contactPeople = new ContactPeople(
                    IContact.ContactType.PEOPLE);
            readVipPeople(contactPeople, cursor);
            vipContacts.add(contactPeople);
        }
        cursor.close();

        return vipContacts;
    }

    /**
     * Returns all of the user's vip contacts with role_code 1, unordered.
     */
    public List<ContactPeople> getVipContacts(int current_user_id) {
        List<ContactPeople> vipContacts = new ArrayList<ContactPeople>();

        String sql = "SELECT * FROM "
                + VIP_CONTACT_LIST_TABLE
                + " where role_code = 1 and current_user_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id)});

        while (cursor.moveToNext()) {
            ContactPeople contactPeople = new ContactPeople(
                    IContact.ContactType.PEOPLE);
            readVipPeople(contactPeople, cursor);
            vipContacts.add(contactPeople);
        }
        cursor.close();

        return vipContacts;
    }

    /**
     * Keeps the last matching row and returns null when none exists, with no role_code filter.
     */
    public ContactPeople getVipContact(int current_user_id, int person_id) {
        String sql = "SELECT * FROM "
                + VIP_CONTACT_LIST_TABLE
                + " where current_user_id = ? and person_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(person_id)});
        ContactPeople vipPeople = null;
        while (cursor.moveToNext()) {
            vipPeople = new ContactPeople(IContact.ContactType.PEOPLE);
            readVipPeople(vipPeople, cursor);
        }

        cursor.close();

        return vipPeople;
    }

    /**
     * count(0) always returns one row, so the answer is true only when the user has this vip
     * person.
     */
    public boolean hasVipContact(int current_user_id, int person_id) {
        boolean has = false;
        String sql = "SELECT count(0) FROM " + VIP_CONTACT_LIST_TABLE
                + " where current_user_id = ? and person_id = ?";
        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(person_id)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                has = true;
            }
        }
        cursor.close();

        return has;
    }

    /**
     * Works like hasVipContact, but for the personal contact table.
     */
    public boolean hasPersonalContact(int current_user_id, int person_id) {
        boolean has = false;
        String sql = "SELECT count(0) FROM " + PERSONAL_CONTACT_LIST_TABLE
                + " where current_user_id = ? and person_id = ?";
        Cursor cursor = rawQuery(
                sql,
                new String[]{String.valueOf(current_user_id),
                        String.valueOf(person_id)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                has = true;
            }
        }
        cursor.close();

        return has;
    }

    /**
     * Uses the same delete-then-insert scheme as replacePersonalContacts, on the vip table.
     */
    public int replaceVipContacts(List<ContactPeople> contacts, int current_user_id) {
        synchronized (instance) {
            int result = 0;
            ContentValues values = new ContentValues();
            for (int i = 0; i < contacts.size(); i++) {
                ContactPeople contactPeople = contacts.get(i);
                result += delete(VIP_CONTACT_LIST_TABLE,
                        "current_user_id = ? and person_id = ?", new String[]{String.valueOf(current_user_id),
                                String.valueOf(contactPeople.getPerson_id())});
                vipPeopleToValues(contactPeople, values, current_user_id);
                result += (int) insert(VIP_CONTACT_LIST_TABLE, null, values);
            }
            return result;
        }
    }

    /**
     * Matches person_id alone across users, leaving role_code and email_exts as stored.
     */
    public int updateVipContact(ContactPeople contact) {
        synchronized (instance) {

            ContentValues values = new ContentValues();
            values.put("person_name", contact.getPerson_name());
            values.put("mobile_number", contact.getMobile_number());
            values.put("preferred_mobile", contact.getPreferred_mobile());
            values.put("pinyin", contact.getPinyin());
            values.put("short_pinyin", contact.getShort_pinyin());
            values.put("avatar_url", contact.getAvatar_urlForDB());
            values.put("department_name", contact.getDept_name());
            values.put("email", contact.getEmail());
            values.put("work_number", contact.getWork_number());
            values.put("call_phones", contact.getCall_phones());
            values.put("login_name", contact.getLogin_name());

            return update(VIP_CONTACT_LIST_TABLE, values,
                    "person_id = ?", new String[]{String.valueOf(contact
                            .getPerson_id())});
        }
    }

    /**
     * Deletes each contact under the given user id and sums the rows removed.
     */
    public int deleteVipContacts(List<ContactPeople> contacts, int current_user_id) {
        synchronized (instance) {
            int result = 0;
            for (int i = 0; i < contacts.size(); i++) {
                ContactPeople contactPeople = contacts.get(i);
                result += delete(VIP_CONTACT_LIST_TABLE,
                        "current_user_id = ? and person_id = ?", new String[]{String.valueOf(current_user_id),
                                String.valueOf(contactPeople.getPerson_id())});
            }

            return result;
        }
    }

    /**
     * Removes one vip contact for this user. Returns the rows deleted, or -1 while unavailable.
     */
    public int deleteVipContact(int current_user_id, int person_id) {
        synchronized (instance) {
            return delete(VIP_CONTACT_LIST_TABLE,
                    "current_user_id = ? and person_id = ?", new String[]{String.valueOf(current_user_id),
                            String.valueOf(person_id)});
        }
    }

    /**
     * Puts every key each time, so a reused ContentValues carries nothing over from the previous
     * contact. current_user_id comes from the parameter, not from the contact.
     */
    private void peopleToValues(ContactPeople contactPeople, ContentValues values, int current_user_id) {
        values.put("current_user_id", current_user_id);
        values.put("person_id", contactPeople.getPerson_id());
        values.put("person_name", contactPeople.getPerson_name());
        values.put("mobile_number", contactPeople.getMobile_number());
        values.put("preferred_mobile", contactPeople.getPreferred_mobile());
        values.put("pinyin", contactPeople.getPinyin());
        values.put("short_pinyin", contactPeople.getShort_pinyin());
        values.put("role_code", contactPeople.getRole_code());
        values.put("avatar_url", contactPeople.getAvatar_urlForDB());
        values.put("department_name", contactPeople.getDept_name());
        values.put("email", contactPeople.getEmail());
        values.put("work_number", contactPeople.getWork_number());
        values.put("call_phones", contactPeople.getCall_phones());
        values.put("login_name", contactPeople.getLogin_name());
        values.put("email_exts", contactPeople.getEmail_exts());
    }

    /**
     * Reads the same columns that peopleToValues writes, looking each one up by name.
     */
    private void readPeople(ContactPeople contactPeople, Cursor cursor) {
        contactPeople.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contactPeople.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
        contactPeople.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
        contactPeople.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));

        contactPeople.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
        contactPeople.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));

        contactPeople.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
        contactPeople.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        contactPeople.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        contactPeople.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));

        contactPeople.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        contactPeople.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
        contactPeople.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
        contactPeople.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
        contactPeople.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
    }

    /**
     * convertGraphInfo runs right after graph_id and graph_json are loaded. Defaults applied: a
     * NULL or empty is_notify becomes "true", a NULL or empty message_order becomes "asc", and an
     * EXT_1 that is not "true" in some letter case gives false.
     */
    private void readConversation(Conversation conversation, Cursor cursor) {
        conversation.setId(cursor.getInt(cursor.getColumnIndex("id")));
        conversation.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        conversation.setConversation_name(cursor.getString(cursor.getColumnIndex("conversation_name")));
        conversation.setCreator_id(cursor.getInt(cursor.getColumnIndex("creator_id")));
        conversation.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        conversation.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
        conversation.setInterlocutor_user_ids(cursor.getString(cursor.getColumnIndex("interlocutor_user_ids")));
        conversation.setLast_msg_id(cursor.getInt(cursor.getColumnIndex("last_msg_id")));
        conversation.setLast_msg_system(cursor.getString(cursor.getColumnIndex("last_msg_system")));
        conversation.setLast_msg_sender_id(cursor.getInt(cursor.getColumnIndex("last_msg_sender_id")));
        conversation.setLast_msg_type(cursor.getString(cursor.getColumnIndex("last_msg_type")));
        conversation.setLast_msg_text(cursor.getString(cursor.getColumnIndex("last_msg_text")));
        conversation.setLast_msg_att_id(cursor.getInt(cursor.getColumnIndex("last_msg_att_id")));
        conversation.setLast_msg_att_catalog(cursor.getString(cursor.getColumnIndex("last_msg_att_catalog")));
        conversation.setLast_msg_att_title(cursor.getString(cursor.getColumnIndex("last_msg_att_title")));
        conversation.setLast_msg_article_title(cursor.getString(cursor.getColumnIndex("last_msg_article_title")));

        conversation.setOcu_id(cursor.getInt(cursor.getColumnIndex("ocu_id")));
        conversation.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        conversation.setMsg_count(cursor.getInt(cursor.getColumnIndex("msg_count")));
        conversation.setUnread_messages_count(cursor.getInt(cursor.getColumnIndex("unread_msg_count")));
        conversation.setMulti_user(cursor.getString(cursor.getColumnIndex("multi_user")));
        conversation.setType(cursor.getString(cursor.getColumnIndex("type")));
        conversation.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        conversation.setApi_url(cursor.getString(cursor.getColumnIndex("api_url")));
        conversation.setTop_at(cursor.getString(cursor.getColumnIndex("top_at")));
        conversation.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
        conversation.setDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
        conversation.setGraph_id(cursor.getString(cursor.getColumnIndex("graph_id")));
        conversation.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
        conversation.convertGraphInfo();
        conversation.setLast_msg_state(cursor.getInt(cursor.getColumnIndex("last_msg_state")));
        String notify_str = cursor.getString(cursor.getColumnIndex("is_notify"));
        conversation.setNotify(notify_str == null || "".equals(notify_str) ? "true" : notify_str);
        conversation.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));

        conversation.setState(cursor.getInt(cursor.getColumnIndex("state")));
        conversation.setDraftText(cursor.getString(cursor.getColumnIndex("draft_text")));

        conversation.setCategory_id(cursor.getString(cursor.getColumnIndex("catalog_id")));

        conversation.setInterlocutor_user_name(cursor.getString(cursor.getColumnIndex("interlocutor_user_names")));
        conversation.setVip_ids(cursor.getString(cursor.getColumnIndex("vip_user_ids")));

        String order_str = cursor.getString(cursor.getColumnIndex("message_order"));
        conversation.setMessage_order(order_str == null || "".equals(order_str) ? "asc" : order_str);

        conversation.setCustom_key(cursor.getString(cursor.getColumnIndex("custom_key")));
        conversation.setSomeoneAtMe(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_1"))));
    }

    /**
     * Reads the same columns as readPeople, from a vip contact row.
     */
    private void readVipPeople(ContactPeople vipPeople, Cursor cursor) {
        vipPeople.setId(cursor.getInt(cursor.getColumnIndex("id")));
        vipPeople.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
        vipPeople.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
        vipPeople.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));

        vipPeople.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
        vipPeople.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        vipPeople.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
        vipPeople.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));

        vipPeople.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        vipPeople.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));
        vipPeople.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        vipPeople.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
        vipPeople.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
        vipPeople.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
        vipPeople.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
    }

    /**
     * Builds the same column set as peopleToValues, for the vip table.
     */
    private void vipPeopleToValues(ContactPeople contactPeople, ContentValues values, int current_user_id) {
        values.put("current_user_id", current_user_id);
        values.put("person_id", contactPeople.getPerson_id());
        values.put("person_name", contactPeople.getPerson_name());
        values.put("mobile_number", contactPeople.getMobile_number());
        values.put("preferred_mobile", contactPeople.getPreferred_mobile());
        values.put("pinyin", contactPeople.getPinyin());
        values.put("short_pinyin", contactPeople.getShort_pinyin());
        values.put("role_code", contactPeople.getRole_code());
        values.put("avatar_url", contactPeople.getAvatar_urlForDB());
        values.put("department_name", contactPeople.getDept_name());
        values.put("email", contactPeople.getEmail());
        values.put("work_number", contactPeople.getWork_number());
        values.put("call_phones", contactPeople.getCall_phones());
        values.put("login_name", contactPeople.getLogin_name());
        values.put("email_exts", contactPeople.getEmail_exts());
    }

    /**
     * Skips the statement quietly while the database is unavailable.
     */
    private void execSQL(String sql) {
        if (!isDbUnavailable()) {
            database.execSQL(sql);
        }
    }

    /**
     * Runs without the availability check, so the statement reaches database even when
     * isDbUnavailable would report true.
     */
    private void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    /**
     * Returns the new row id, or -1 while unavailable; the database's own insert also reports a
     * failed insert as -1.
     */
    private long insert(String table, String nullColumnHack,
                        ContentValues values) {
        if (isDbUnavailable()) {
            return -1;
        }
        return database.insert(table, nullColumnHack, values);
    }

    // Guarded operations are skipped (returning -1 or null) while this is true.
    private boolean isDbUnavailable() {
        // Checks the database file by name first, then the handle, then whether the handle was
        // opened read-only. Any one of them failing blocks reads and writes alike.
        return !AppUtils.isDatabaseAvailable("CONVERSATION_CIPHERED.db")
                || database == null || database.isReadOnly();
    }

    /**
     * Returns the number of rows deleted, or -1 while unavailable.
     */
    private int delete(String table, String whereClause, String[] whereArgs) {
        if (isDbUnavailable()) {
            return -1;
        }
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows changed, or -1 while unavailable.
     */
    private int update(String table, ContentValues values,
                       String whereClause, String[] whereArgs) {
        if (isDbUnavailable()) {
            return -1;
        }
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns null while unavailable. Otherwise the caller owns the cursor and must close it, as
     * the readers here do after their loops.
     */
    private Cursor rawQuery(String sql, String[] selectionArgs) {
        if (isDbUnavailable()) {
            return null;
        }
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Writes 1 into init_flag. INSERT OR REPLACE turns a uniqueness conflict into a replacement
     * instead of an error, so repeated calls do not fail on a constraint. Errors are printed and
     * ignored.
     */
    public void markInitialized() {
        synchronized (instance) {
            try {
                String sql = "INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)";
                execSQL(sql, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

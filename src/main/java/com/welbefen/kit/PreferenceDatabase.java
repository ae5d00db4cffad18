/*
 * Keeps app-wide and per-user settings as string key/value rows in one table of a database opened
 * through PreferenceDbHelper, behind a process-wide singleton. getInstance opens the database
 * once. Every typed getter or setter funnels into three private primitives, putValue, getValue and
 * removeValue, which serialize access by locking on the instance. Keys are a PreferenceKeys
 * prefix, usually followed by an underscore and a user, server or app id; values are stored as
 * text and parsed back, with a default when absent. migrateLegacyPreferences copies values from
 * two older SharedPreferences files into this table, and close tears the shared state down so the
 * next getInstance reopens it.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.ui.widget.FontStyle;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Application preference cache written into the database.
 */
public class PreferenceDatabase {
    /**
     * Name of the table that every key/value read, write and delete targets; the queries expect it
     * to have columns named key and value.
     */
    public static final String                      preferenceList                              = "preference_list";
    /**
     * Replaced by every getInstance call, even when the singleton already exists, so
     * migrateLegacyPreferences uses whichever context was passed last.
     */
    private static Context                                  mContext;
    private static PreferenceDatabase             instance              = null;
    private static PreferenceDbHelper       dbHelper              = null;
    /**
     * Shared connection used by every query; close sets it to null, and it stays null until
     * getInstance runs again.
     */
    private static SQLiteDatabase                                 mDatabase                                   = null;

    private PreferenceDatabase() {
    }

    /**
     * Checked on every read: when AppUtils reports no file named PREFERENCE_CIPHERED.db, getValue
     * skips the database entirely.
     */
    private boolean isNotCiphered() {
        return !AppUtils.fileExists("PREFERENCE_CIPHERED.db");
    }

    /**
     * Creates the instance, helper and connection only while instance is null, so the next call
     * after close reopens everything. Other calls hand back the same object.
     */
    public static PreferenceDatabase getInstance(Context context) {
        mContext = context;
        Object lock = PreferenceDatabase.class;
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    instance = new PreferenceDatabase();
                    dbHelper = new PreferenceDbHelper(mContext);
                    mDatabase = dbHelper.openDatabase(mContext);
                    // close sync
                    try {
                        // Turns off SQLite's wait for data to reach disk after each write, which
                        // makes writes faster but less durable across a crash. A failure here is
                        // only printed, and the database stays open.
                        mDatabase.execSQL("PRAGMA synchronous = OFF");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    private void putValue(final String key, final String value) {
        synchronized (instance) {
            try {
                // INSERT OR REPLACE removes any row that conflicts on the table's unique
                // constraints before inserting, so each setter acts as an upsert. The bound
                // arguments keep quotes inside values intact. Errors are printed rather than
                // thrown, so callers cannot tell that a write failed.
                mDatabase.execSQL("INSERT OR REPLACE INTO " + preferenceList + " (key, value) VALUES (?, ?)", new String[] { key, value });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getValue(final String key) {
        String value = null;
        // Without the marker file, every typed getter sees null and so returns its default,
        // whatever rows the table holds.
        if (isNotCiphered()) {
            return value;
        }
        synchronized (instance) {
            try {
                Cursor cursor = mDatabase.rawQuery("SELECT value FROM " + preferenceList + " where key = ?", new String[] { key });
                // Only the first row is read; a missing key leaves value null, which each typed
                // getter maps to its own default.
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return value;
    }

    private int removeValue(final String key) {
        int res = 0;
        synchronized (instance) {
            try {
                // Returns the number of deleted rows: 0 if the key was absent or the delete
                // failed. The callers shown here ignore it.
                res = mDatabase.delete(preferenceList, "key = ?", new String[] { key });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public boolean isCallRemindEnabled(int userId) {
        // The key is the prefix, an underscore, then the id; for example, userId 42 gives
        // call_remind_enable_42. Boolean.parseBoolean yields true only for "true" in any letter
        // case, so any other stored text reads as false.
        String cre = getValue(PreferenceKeys.callRemindEnable + "_" + userId);
        if (cre == null || "".equals(cre))
            return false;
        else
            return Boolean.parseBoolean(cre);
    }

    public String getContactsDataVersion(int userId) {
        return getValue(PreferenceKeys.contactsDataVersion + "_" + userId);
    }

    public String getContactsDataDate(int userId) {
        return getValue(PreferenceKeys.contactsDataDate + "_" + userId);
    }

    public long getContactsDataSize(int userId) {
        // A null or empty value reads as 0. A stored value that is not a decimal long makes
        // Long.parseLong throw, and nothing here catches it.
        String size = getValue(PreferenceKeys.contactsDataSize + "_" + userId);
        if (size == null || "".equals(size))
            return 0;
        else
            return Long.parseLong(size);
    }

    public int getSelectedGroup(int userId) {
        // Defaults to -1 when nothing is stored; setSelectedGroup writes the same key.
        String selected = getValue(PreferenceKeys.selectedGroup + "_" + userId);
        if (selected == null || "".equals(selected))
            return -1;
        else
            return Integer.parseInt(selected);
    }

    public String getCircleMessageDraft(int userId) {
        return getValue(PreferenceKeys.circleMessageDraft + "_" + userId);
    }

    public void removeCircleMessageDraft(int userId) {
        removeValue(PreferenceKeys.circleMessageDraft + "_" + userId);
    }

    public String getCircleReplyDraft(int userId) {
        return getValue(PreferenceKeys.circleReplyDraft + "_" + userId);
    }

    public void removeCircleReplyDraft(int userId) {
        removeValue(PreferenceKeys.circleReplyDraft + "_" + userId);
    }

    public String getCircleShareDraft(int userId) {
        return getValue(PreferenceKeys.circleShareDraft + "_" + userId);
    }

    public void removeCircleShareDraft(int userId) {
        removeValue(PreferenceKeys.circleShareDraft + "_" + userId);
    }

    public boolean isMainGroupAlert(int userId) {
        // Unlike the other boolean getters, this one defaults to true: the alert stays on until
        // disableMainGroupAlert stores "false". removeMainGroupAlert deletes the row, which
        // restores the default.
        String alert = getValue(PreferenceKeys.mainGroupAlert + "_" + userId);
        if (alert == null || "".equals(alert))
            return true;
        else
            return Boolean.parseBoolean(alert);
    }

    public void disableMainGroupAlert(int userId) {
        putValue(PreferenceKeys.mainGroupAlert + "_" + userId, "false");
    }

    public void removeMainGroupAlert(int userId) {
        removeValue(PreferenceKeys.mainGroupAlert + "_" + userId);
    }

    public String getCircleOrder(int serverId) {
        return getValue(PreferenceKeys.circleOrder + "_" + serverId);
    }

    public int getConversationLastMessageId(int serverId) {
        // Defaults to -1; this key is written both by setConversationLastMessageId and by the
        // conversation part of the legacy migration.
        String messageId = getValue(PreferenceKeys.conversationLastMessageId + "_" + serverId);
        if (messageId == null || "".equals(messageId))
            return -1;
        else
            return Integer.parseInt(messageId);
    }

    public void enableContactRefresh(int uuid) {
        putValue(PreferenceKeys.contactRefresh + "_" + uuid, "true");
    }

    public void removeContactRefresh(int uuid) {
        removeValue(PreferenceKeys.contactRefresh + "_" + uuid);
    }

    public boolean isContactRefresh(int uuid) {
        String refresh = getValue(PreferenceKeys.contactRefresh + "_" + uuid);
        if (refresh == null || "".equals(refresh))
            return false;
        else
            return Boolean.parseBoolean(refresh);
    }

    public FontStyle getUiFontSize(int userId) {
        String fontSize = getValue(PreferenceKeys.uiFontSize + "_" + userId);
        // An empty or missing value falls back to FontStyle.Base. A stored name that is not a
        // FontStyle constant makes valueOf throw IllegalArgumentException.
        return FontStyle.valueOf(TextUtils.isEmpty(fontSize) ? FontStyle.Base.name() : fontSize);
    }

    public String getUserLicenseFeature(int userId) {
        return getValue(PreferenceKeys.userLicenseFeature + "_" + userId);
    }

    public void setCallRemindEnable(int userId, boolean enable) {
        putValue(PreferenceKeys.callRemindEnable + "_" + userId, String.valueOf(enable));
    }

    public void setContactsDataSize(long size, int userId) {
        putValue(PreferenceKeys.contactsDataSize + "_" + userId, String.valueOf(size));
    }

    public void saveUserToken(UserToken userToken) {
        // Stores the token as fastjson text under a single global key with no user suffix;
        // getUserToken reads it back.
        putValue(PreferenceKeys.preferenceUserToken, JSON.toJSONString(userToken));
    }

    public void setUiFontSize(FontStyle fontStyle, int userID) {
        putValue(PreferenceKeys.uiFontSize + "_" + userID, fontStyle.name());
    }

    public void clearDrafts(UserAccount userAccount) {
        // Drafts are keyed by the current identity id, so drafts saved under other identities stay
        // in place. A null account or a null current identity does nothing.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        removeCircleMessageDraft(userAccount.getCurrentIdentity().getId());
        removeCircleReplyDraft(userAccount.getCurrentIdentity().getId());
        removeCircleShareDraft(userAccount.getCurrentIdentity().getId());
    }

    public void setAppUnreadCount(String appId, int entId, int cnt) {
        // The key joins entId and appId; for example, entId 7 and appId "abc" give
        // app_unread_count_7_appIDabc, the same string that getAppUnreadCount builds.
        putValue(PreferenceKeys.appUnreadCount + "_" + entId + "_appID" + appId, String.valueOf(cnt));
    }

    // migrate old preference.
    public void migrateLegacyPreferences() {
        // Nothing is removed from the old SharedPreferences files, so running this again rewrites
        // the same rows with the old values.
        SharedPreferences preference = mContext.getSharedPreferences("com.welbefen.kit.conversation.preference", Context.MODE_PRIVATE);
        Map<String, ?> map = preference.getAll();
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                if (key.startsWith("conversation_last_message_id")) {
                    // Each cast assumes the old value has the type its branch expects. A mismatch
                    // throws ClassCastException, which is not caught and stops the migration part
                    // way through.
                    int v = (Integer) map.get(key);
                    // Old keys carry the id straight after the prefix, and replaceFirst inserts
                    // the underscore: conversation_last_message_id5 becomes
                    // conversation_last_message_id_5, the key that getConversationLastMessageId
                    // builds. The prefixes contain no regex metacharacters, so the pattern matches
                    // as plain text.
                    String newKey = key.replaceFirst("conversation_last_message_id", "conversation_last_message_id_");
                    putValue(newKey, String.valueOf(v));
                }
            }
        }

        preference = mContext.getSharedPreferences("com.welbefen.kit.system.preference", Context.MODE_PRIVATE);
        map = preference.getAll();
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                // The prefixes are tested in order and none is a prefix of another, so each old
                // key matches at most one branch; keys matching none are skipped.
                if (key.startsWith("call_remind_enable")) {
                    boolean v = (Boolean) map.get(key);
                    String newKey = key.replaceFirst("call_remind_enable", "call_remind_enable_");
                    putValue(newKey, String.valueOf(v));
                } else if (key.startsWith("contacts_data_version")) {
                    String v = (String) map.get(key);
                    String newKey = key.replaceFirst("contacts_data_version", "contacts_data_version_");
                    putValue(newKey, v);
                } else if (key.startsWith("contacts_data_date")) {
                    String v = (String) map.get(key);
                    String newKey = key.replaceFirst("contacts_data_date", "contacts_data_date_");
                    putValue(newKey, v);
                } else if (key.startsWith("contacts_data_size")) {
                    long v = (Long) map.get(key);
                    String newKey = key.replaceFirst("contacts_data_size", "contacts_data_size_");
                    putValue(newKey, String.valueOf(v));
                } else if (key.startsWith("main_group_alert")) {
                    boolean v = (Boolean) map.get(key);
                    String newKey = key.replaceFirst("main_group_alert", "main_group_alert_");
                    putValue(newKey, String.valueOf(v));
                } else if (key.startsWith("seleced_group")) {
                    int v = (Integer) map.get(key);
                    String newKey = key.replaceFirst("seleced_group", "seleced_group_");
                    putValue(newKey, String.valueOf(v));
                } else if (key.startsWith("circle_message_draft")) {
                    String v = (String) map.get(key);
                    String newKey = key.replaceFirst("circle_message_draft", "circle_message_draft_");
                    putValue(newKey, v);
                } else if (key.startsWith("circle_reply_draft")) {
                    String v = (String) map.get(key);
                    String newKey = key.replaceFirst("circle_reply_draft", "circle_reply_draft_");
                    putValue(newKey, v);
                } else if (key.startsWith("circle_share_draft")) {
                    String v = (String) map.get(key);
                    String newKey = key.replaceFirst("circle_share_draft", "circle_share_draft_");
                    putValue(newKey, v);
                } else if (key.startsWith("circle_order")) {
                    String v = (String) map.get(key);
                    String newKey = key.replaceFirst("circle_order", "circle_order_");
                    putValue(newKey, v);
                }
            }
        }

        // The token from the older object store is re-saved as JSON. The old object is deleted
        // even when reading it returned null.
        UserToken userToken = (UserToken) AppUtils.readObject("user_token");
        if (userToken != null) {
            saveUserToken(userToken);
        }
        AppUtils.deleteObject("user_token");
    }

    public void setInitFlag() {
        synchronized (instance) {
            try {
                // Writes to the init_flag table, not to preference_list; the row holds only
                // is_init = 1.
                mDatabase.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isDialWaitCall() {
        String wc = getValue(PreferenceKeys.dialWaitCall);
        if (wc == null || "".equals(wc))
            return false;
        else
            return Boolean.parseBoolean(wc);
    }

    public long getPingTimestamp() {
        // Returns 0 when no timestamp was ever set; setPingTimestamp stores the value it is given
        // as decimal text.
        String timestamp = getValue(PreferenceKeys.pingTimestamp);
        if (timestamp == null || "".equals(timestamp))
            return 0;
        else
            return Long.parseLong(timestamp);
    }

    public boolean isCrossDomainEnable() {
        String enabled = getValue(PreferenceKeys.crossDomainEnable);
        if (enabled == null || "".equals(enabled))
            return false;
        else
            return Boolean.parseBoolean(enabled);
    }

    public long getPushServiceCheckTimestamp() {
        String timestamp = getValue(PreferenceKeys.pushServiceCheckTimestamp);
        if (timestamp == null || "".equals(timestamp))
            return 0;
        else
            return Long.parseLong(timestamp);
    }

    public boolean isDebugWebDebugFlag() {
        String flag = getValue(PreferenceKeys.debugWebDebugFlag);
        if (flag == null || "".equals(flag))
            return false;
        else
            return Boolean.parseBoolean(flag);
    }

    public String getDebugWebDebugOutputAddress() {
        return getValue(PreferenceKeys.debugWebDebugOutputAddress);
    }

    public String getPushHostConfig() {
        return getValue(PreferenceKeys.pushHostConfig);
    }

    public String getHttpHostConfig() {
        return getValue(PreferenceKeys.httpHostConfig);
    }

    public UserToken getUserToken() {
        String token = getValue(PreferenceKeys.preferenceUserToken);
        if (token == null || "".equals(token))
            return null;
        // A fresh UserToken is filled by its convert method from the stored text. A missing row or
        // an empty string gives null instead.
        UserToken ut = new UserToken();
        ut.convert(token);
        return ut;
    }

    public void removeUserToken() {
        removeValue(PreferenceKeys.preferenceUserToken);
    }

    public String getMxWebZoonLevel(UserAccount userAccount) {
        String scale = null;
        if (userAccount != null) {
            scale = getValue(PreferenceKeys.mxWebZoonLevel + "_" + userAccount.getAccount_id());
        }

        // A null account or a missing value yields the string "100". The reader keys by account
        // id, while setMxWebZoonLevel keys by the userId it receives, so both must be the same
        // number for a saved level to be found.
        return TextUtils.isEmpty(scale) ? "100" : scale;
    }

    public void close() {
        synchronized (instance) {
            // Closes the helper and the connection and clears every static, so the next
            // getInstance call builds a new instance with a fresh connection.
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }

            if (mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
            instance = null;
            mContext = null;
        }

    }

    public void setPingTimestamp(long systime) {
        putValue(PreferenceKeys.pingTimestamp, String.valueOf(systime));
    }

    public void setPushServiceCheckTimestamp(long systime) {
        putValue(PreferenceKeys.pushServiceCheckTimestamp, String.valueOf(systime));
    }

    public void setContactsDataVersion(String version, int entId) {
        // The entId here and the userId in getContactsDataVersion are the same key suffix, so
        // callers must pass the same number to read back what was written.
        putValue(PreferenceKeys.contactsDataVersion + "_" + entId, version);
    }

    public void setDialWaitCall(boolean dialWaitCall) {
        putValue(PreferenceKeys.dialWaitCall, String.valueOf(dialWaitCall));
    }

    public void setCustomConversationDisplayOrder(int order, String id) {
        putValue(PreferenceKeys.customConversationDisplayOrder + "_" + id, String.valueOf(order));
    }

    public void setContactsDataDate(String date, int entId) {
        putValue(PreferenceKeys.contactsDataDate + "_" + entId, date);
    }

    public void setCrossDomainEnable(boolean crossDomainEnable) {
        putValue(PreferenceKeys.crossDomainEnable, String.valueOf(crossDomainEnable));
    }

    public void setCircleMessageDraft(String message, int accountId) {
        putValue(PreferenceKeys.circleMessageDraft + "_" + accountId, message);
    }

    public void setDebugWebDebugFlag(boolean enabled) {
        putValue(PreferenceKeys.debugWebDebugFlag, String.valueOf(enabled));
    }

    public boolean isAppHidden(int uuid, String appId) {
        String hide = getValue(PreferenceKeys.appHide + "_" + uuid + "_appID" + appId);
        if (hide == null || "".equals(hide))
            return false;
        else
            return Boolean.parseBoolean(hide);
    }

    public void setAppHidden(int uuid, String appId) {
        // Hidden state is stored as "true". clearAppHidden deletes the row rather than writing
        // "false", and isAppHidden treats a missing row as false.
        putValue(PreferenceKeys.appHide + "_" + uuid + "_appID" + appId, "true");
    }

    public void setCircleReplyDraft(String message, int userId) {
        putValue(PreferenceKeys.circleReplyDraft + "_" + userId, message);
    }

    public void clearAppHidden(int uuid, String appId) {
        removeValue(PreferenceKeys.appHide + "_" + uuid + "_appID" + appId);
    }

    public void setCircleShareDraft(String message, int userId) {
        putValue(PreferenceKeys.circleShareDraft + "_" + userId, message);
    }

    public void setCircleOrder(String order, int serverId) {
        putValue(PreferenceKeys.circleOrder + "_" + serverId, order);
    }

    public int getAppUnreadCount(String appID, int entId) {
        String cnt = getValue(PreferenceKeys.appUnreadCount + "_" + entId + "_appID" + appID);
        if (cnt == null || "".equals(cnt))
            return 0;
        else
            return Integer.parseInt(cnt);
    }

    public void setUserLicenseFeature(String feature, int identityId) {
        putValue(PreferenceKeys.userLicenseFeature + "_" + identityId, feature);
    }

    public void setAppInfoAvatar(String avatarJson, String appId) {
        putValue(PreferenceKeys.appInfoAvatar + "_" + appId, avatarJson);
    }

    public void setCircleUnread(String path) {
        // The path is appended as is, so its whole text, underscores included, becomes part of the
        // key.
        putValue(PreferenceKeys.circleUnread + "_" + path, "true");
    }

    public void removeCircleUnread(String path) {
        removeValue(PreferenceKeys.circleUnread + "_" + path);
    }

    public void setSelectedGroup(int userId, int selectedGroup) {
        putValue(PreferenceKeys.selectedGroup + "_" + userId, String.valueOf(selectedGroup));
    }

    public boolean isCircleUnread(String path) {
        String circleUnread = getValue(PreferenceKeys.circleUnread + "_" + path);
        if (circleUnread == null || "".equals(circleUnread))
            return false;
        else
            return Boolean.parseBoolean(circleUnread);
    }

    public int getCustomConversationDisplayOrder(String id) {
        String order = getValue(PreferenceKeys.customConversationDisplayOrder + "_" + id);
        // Defaults to 0 when no order is stored; a non-numeric value makes Integer.parseInt throw.
        if (order == null || "".equals(order))
            return 0;
        else
            return Integer.parseInt(order);
    }

    public void setConversationLastMessageId(int lastMessageId, int serverId) {
        putValue(PreferenceKeys.conversationLastMessageId + "_" + serverId, String.valueOf(lastMessageId));
    }

    public String getAppInfoAvatar(String appId) {
        return getValue(PreferenceKeys.appInfoAvatar + "_" + appId);
    }

    public void setMxWebZoonLevel(int scalePer, int userId) {
        putValue(PreferenceKeys.mxWebZoonLevel + "_" + userId, String.valueOf(scalePer));
    }

    public void setDebugWebDebugOutputAddress(String endpoint) {
        putValue(PreferenceKeys.debugWebDebugOutputAddress, endpoint);
    }

    public void setPushHostConfig(String pushHost) {
        putValue(PreferenceKeys.pushHostConfig, pushHost);
    }

    public void setHttpHostConfig(String httpHost) {
        putValue(PreferenceKeys.httpHostConfig, httpHost);
    }

}

/*
 * Keeps one SQLCipher database handle per helper instance, opened lazily by openDatabase and
 * released by close. On first open, openCiphered prepares the databases folder and opens the file
 * with the package name as passphrase, then each CREATE TABLE IF NOT EXISTS statement in
 * CREATE_TABLES runs in order. openDatabase and close are synchronized on the instance, so
 * concurrent callers share one handle, and an open after a close runs the table statements again.
 */
package com.welbefen.kit;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens CONVERSATION_CIPHERED.db for DBStoreHelper and creates the tables its queries use. The
 * columns are those DBStoreHelper reads and writes; every table has an autoincrement "id", which
 * the read* methods return as the local row id.
 */
public class DBOpenHelper {

    public static final String DATABASE_NAME = "CONVERSATION_CIPHERED.db";

    /**
     * Because each statement is IF NOT EXISTS, a table already on disk is left as it is: a column
     * added here does not reach installed databases, and only missing tables are created.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS conversation_list ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id INTEGER, conversation_name TEXT,"
                    + " creator_id INTEGER, current_user_id INTEGER, feed_id INTEGER, interlocutor_user_ids TEXT,"
                    + " interlocutor_user_names TEXT, last_msg_id INTEGER, last_msg_system TEXT,"
                    + " last_msg_sender_id INTEGER, last_msg_type TEXT, last_msg_text TEXT, last_msg_att_id INTEGER,"
                    + " last_msg_att_catalog TEXT, last_msg_att_title TEXT, last_msg_article_title TEXT,"
                    + " last_msg_state INTEGER, ocu_id INTEGER, update_at TEXT, msg_count INTEGER,"
                    + " unread_msg_count INTEGER, multi_user TEXT, type TEXT, web_url TEXT, api_url TEXT, top_at TEXT,"
                    + " display_order INTEGER, is_draft TEXT, graph_id TEXT, graph_json TEXT, is_notify TEXT,"
                    + " avatar_url TEXT, state INTEGER, draft_text TEXT, catalog_id TEXT, vip_user_ids TEXT,"
                    + " message_order TEXT, custom_key TEXT, EXT_1 TEXT)",
            "CREATE TABLE IF NOT EXISTS message_list ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, conversation_id INTEGER,"
                    + " current_user_id INTEGER, sender_id INTEGER, type TEXT, created_at TEXT, message_type TEXT,"
                    + " body_text TEXT, article_count INTEGER, articles_json TEXT, content_type TEXT, file_id INTEGER,"
                    + " icon TEXT, name TEXT, size INTEGER, duration INTEGER, new_flag TEXT, download_url TEXT,"
                    + " open_preview_url TEXT, preview TEXT, preview_url TEXT, thumbnail_url TEXT, system TEXT,"
                    + " state TEXT, local_attach TEXT, graph_json TEXT, file_upload_start_index INTEGER,"
                    + " original_image TEXT, owa_url TEXT)",
            "CREATE TABLE IF NOT EXISTS ocu_info_list ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, current_user_id INTEGER, public_person_id INTEGER,"
                    + " person_name TEXT, role_code INTEGER, avatar_url TEXT, signature TEXT, ocu_json TEXT,"
                    + " display_order INTEGER, ocu_type TEXT, followed_by_current TEXT)",
            "CREATE TABLE IF NOT EXISTS personal_contact_list (" + contactColumns() + ")",
            "CREATE TABLE IF NOT EXISTS vip_contact_list (" + contactColumns() + ")",
            "CREATE TABLE IF NOT EXISTS mail_contact_list ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT, user_id INTEGER,"
                    + " user_avatar TEXT, type TEXT, update_at TEXT, current_user_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS appstore_app_list ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, oid INTEGER, app_id TEXT, android_launcher TEXT,"
                    + " type INTEGER, description TEXT, avatar_url TEXT, is_default_install INTEGER, name TEXT,"
                    + " network_id INTEGER, package_name TEXT, upgrade_info_url TEXT, url TEXT, app_order INTEGER,"
                    + " current_user_id INTEGER, show_in_flipper INTEGER, version TEXT, version_code INTEGER)",
            // is_init is the key, so "INSERT OR REPLACE ... (1)" keeps a single row.
            "CREATE TABLE IF NOT EXISTS init_flag (is_init INTEGER PRIMARY KEY)"
    };

    /**
     * Null until the first openDatabase and again after close; access goes through the
     * synchronized methods.
     */
    private SQLiteDatabase database;

    /**
     * The context is not kept; openDatabase takes its own context on each call.
     */
    public DBOpenHelper(Context context) {
    }

    private static String contactColumns() {
        // Shared by personal_contact_list and vip_contact_list, so the two tables always have the
        // same columns in the same order.
        return "id INTEGER PRIMARY KEY AUTOINCREMENT, current_user_id INTEGER, person_id INTEGER, person_name TEXT,"
                + " mobile_number TEXT, preferred_mobile TEXT, pinyin TEXT, short_pinyin TEXT, role_code INTEGER,"
                + " avatar_url TEXT, department_name TEXT, email TEXT, work_number TEXT, call_phones TEXT,"
                + " login_name TEXT, email_exts TEXT";
    }

    /**
     * Opens (creating if needed) the database and its tables. The passphrase is the package name.
     */
    public synchronized SQLiteDatabase openDatabase(Context context) {
        // Only the first call after construction or close opens the file and runs the table
        // statements; later calls return the same handle.
        if (database == null) {
            database = openCiphered(context, DATABASE_NAME);
            for (String sql : CREATE_TABLES) {
                database.execSQL(sql);
            }
        }
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            // Clearing the field lets a later openDatabase reopen instead of returning a closed
            // handle.
            database = null;
        }
    }

    /**
     * Shared by the kit's ciphered databases: the file lives in the app's databases folder. The
     * first database opened in a process also sets AppEnvironment's context if MXKit.init has not.
     */
    static SQLiteDatabase openCiphered(Context context, String name) {
        // Only fills AppEnvironment when it is still empty, so a context set earlier is kept.
        if (AppEnvironment.getContext() == null) {
            AppEnvironment.initEnvironment(context);
        }
        File file = context.getDatabasePath(name);
        File dir = file.getParentFile();
        // The folder is created first because opening by full path does not create missing parent
        // folders.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The cast picks the overload that takes a passphrase String and a cursor factory; null
        // means the default cursors.
        return SQLiteDatabase.openOrCreateDatabase(file.getPath(), context.getPackageName(),
                (SQLiteDatabase.CursorFactory) null);
    }
}

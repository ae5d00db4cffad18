package com.welbefen.kit;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Serialized objects stored by key in LOCALCACHE_CIPHERED.db (table local_cache). The same
 * database holds CachePersonManager's person table and the init flag. Every process of the app
 * (the push service runs in its own) reads the same rows. Errors are logged and read as "absent".
 */
public class LocalCache {

    private static final String TAG = "LocalCache";

    public static final String DATABASE_NAME = "LOCALCACHE_CIPHERED.db";

    private static SQLiteDatabase database;

    /**
     * Opens the database on first use, with the context AppEnvironment holds.
     */
    static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            Context context = AppEnvironment.getContext();
            if (context == null) {
                return null;
            }
            SQLiteDatabase db = DBOpenHelper.openCiphered(context, DATABASE_NAME);
            db.execSQL("CREATE TABLE IF NOT EXISTS local_cache (key TEXT PRIMARY KEY, value BLOB)");
            db.execSQL("CREATE TABLE IF NOT EXISTS cache_person (person_id INTEGER PRIMARY KEY,"
                    + " name TEXT, avatar_url TEXT, login_name TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS init_flag (is_init INTEGER PRIMARY KEY)");
            database = db;
        }
        return database;
    }

    /**
     * Returns the object saved under key, or null when there is none or it cannot be read back.
     */
    public static synchronized Object read(String key) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        byte[] data = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT value FROM local_cache WHERE key = ?", new String[]{key});
            if (cursor.moveToFirst()) {
                data = cursor.getBlob(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "read " + key + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "deserialize " + key + " failed", e);
            return null;
        }
    }

    /**
     * Replaces whatever was stored under key. A null value removes the key.
     */
    public static synchronized void save(String key, Serializable value) {
        if (value == null) {
            delete(key);
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            db.execSQL("INSERT OR REPLACE INTO local_cache (key, value) VALUES (?, ?)",
                    new Object[]{key, bytes.toByteArray()});
        } catch (Exception e) {
            Log.e(TAG, "save " + key + " failed", e);
        }
    }

    /**
     * Removes exactly this key (no prefix matching).
     */
    public static synchronized void delete(String key) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            db.delete("local_cache", "key = ?", new String[]{key});
        } catch (Exception e) {
            Log.e(TAG, "delete " + key + " failed", e);
        }
    }
}

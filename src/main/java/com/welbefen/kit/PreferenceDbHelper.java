package com.welbefen.kit;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens PREFERENCE_CIPHERED.db for PreferenceDatabase: a key/value table whose key is unique, so
 * "INSERT OR REPLACE" overwrites, and the init_flag table.
 */
public class PreferenceDbHelper {

    public static final String DATABASE_NAME = "PREFERENCE_CIPHERED.db";

    private SQLiteDatabase database;

    public PreferenceDbHelper(Context context) {
    }

    public synchronized SQLiteDatabase openDatabase(Context context) {
        if (database == null) {
            database = DBOpenHelper.openCiphered(context, DATABASE_NAME);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + PreferenceDatabase.preferenceList
                    + " (key TEXT PRIMARY KEY, value TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS init_flag (is_init INTEGER PRIMARY KEY)");
        }
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}

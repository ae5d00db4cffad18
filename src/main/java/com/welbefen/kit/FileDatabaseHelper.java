/*
 * Creates and migrates the SQLite table that stores records of downloaded files. onCreate builds
 * the current schema directly. onUpgrade brings older databases forward inside one transaction:
 * version 1 gains the content_type and EXT_1 to EXT_5 columns and then loses its LOCALCONTACT
 * rows, while version 2 only loses those rows.
 */
package com.welbefen.kit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "welbefen.db";
    /**
     * Raising this needs a matching case in onUpgrade; any old version without a case is left
     * unchanged.
     */
    private static final int DB_VERSION = 3;

    public FileDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE if exists WBFile");
        db.execSQL("create table WBFile (_id integer primary key autoincrement, access_control char(20), api_url char(50), catalog char(20), conversation_id char(10), created_at char(30), creator_id integer, description char(50), download_url char(50), group_id char(10), icon char(50), id integer, is_followed_by char(10), name char(50), preview_url char(50), size integer, thumbnail_url char(50), type char(20), update_at char(30), updates_count integer, open_preview_url char(50), content_type TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        // Cases are chosen by oldVersion alone, and version 1 runs both steps itself rather than
        // falling through to case 2.
        switch (oldVersion) {
        case 1:
            addExtraColumns(db);
            deleteLocalContacts(db);
            break;
        case 2:
            deleteLocalContacts(db);
            break;
        default:
            break;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void addExtraColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE WBFile ADD COLUMN content_type TEXT");
        db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_1 TEXT");
        db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_2 TEXT");
        db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_3 TEXT");
        db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_4 TEXT");
        db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_5 TEXT");
    }

    private void deleteLocalContacts(SQLiteDatabase db) {
        // In LIKE, '_' matches any single character, so this deletes every name that starts with
        // LOCALCONTACT and has at least one more character.
        db.execSQL("DELETE FROM WBFile where name like 'LOCALCONTACT_%'");
    }
}

// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (served only as an AAR whose native
// libraries load on Android devices only: loadLibs throws UnsatisfiedLinkError on this JVM). It hands every
// call on to a plain android.database.sqlite.SQLiteDatabase. NOT ENCRYPTED: password arguments are accepted
// and not used, so the database files are ordinary unencrypted SQLite files.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    /** SQLCipher's cursor factory type; the stand-in only accepts null. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; the stand-in has none to load. */
    public static synchronized void loadLibs(Context context) {
    }

    /** Opens (creating if needed) the database file at path. The password is not used. */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public void close() {
        db.close();
    }
}

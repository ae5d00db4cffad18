/*
 * Persists per-thread download progress so an interrupted download can resume. insertInfos stores
 * the rows of a new download, updateInfos records each thread's progress, getInfos reads them back
 * on restart, and deleteInfos drops them. The url column is the key of every lookup, update and
 * delete.
 */
package com.dortefen.crm.qudao.unit.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 断点续传记录（每个下载线程一行）存取，数据库 download.db 表 download_info。
 * 方法会被多个下载线程同时调用，因此都加了同步；closeDb 之后再调用会重新打开数据库。
 */
public class DownlaodSqlTool {

    private static final String TABLE = "download_info";

    private final SQLiteOpenHelper helper;

    public DownlaodSqlTool(Context context) {
        // The helper opens the database lazily on the first get*Database call, and the application
        // context keeps it from holding an activity.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Nothing is unique per thread_id and url, so inserting one download twice leaves
                // duplicate rows that getInfos returns and updateInfos changes together.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, "
                        + "compelete_size INTEGER, url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Saves the ranges of a new download, one row per thread. */
    public synchronized void insertInfos(List<DownloadInfo> infos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction, so either every thread row is stored or none is; an exception before
        // setTransactionSuccessful rolls back in endTransaction.
        db.beginTransaction();
        try {
            for (DownloadInfo info : infos) {
                ContentValues values = new ContentValues();
                values.put("thread_id", info.getThreadId());
                values.put("start_pos", info.getStartPos());
                values.put("end_pos", info.getEndPos());
                values.put("compelete_size", info.getCompeleteSize());
                values.put("url", info.getUrl());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The saved ranges of url in thread order; empty when the download has no record. */
    public synchronized List<DownloadInfo> getInfos(String url) {
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT thread_id, start_pos, end_pos, compelete_size, url FROM " + TABLE
                        + " WHERE url = ? ORDER BY thread_id", new String[]{url});
        try {
            while (cursor.moveToNext()) {
                // The getInt indexes follow the column order of this SELECT, not of the table.
                infos.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    /** Records how many bytes a thread has finished of its range. */
    public synchronized void updateInfos(int threadId, int compeleteSize, String url) {
        // Matches thread_id and url together because thread ids repeat across downloads; a pair
        // with no row changes nothing.
        helper.getWritableDatabase().execSQL("UPDATE " + TABLE
                        + " SET compelete_size = ? WHERE thread_id = ? AND url = ?",
                new Object[]{compeleteSize, threadId, url});
    }

    /** Forgets the download of url (finished, cancelled or its file deleted). */
    public synchronized void deleteInfos(String url) {
        helper.getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }

    public synchronized void closeDb() {
        // Shares the instance lock with the other methods, so no query is running on the database
        // when it closes.
        helper.close();
    }
}

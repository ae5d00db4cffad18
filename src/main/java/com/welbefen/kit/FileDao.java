/*
 * Stores and looks up download records through a single FileDatabaseHelper shared by all
 * instances. Writes tag each row with the current identity's id taken from DataCache, and reads
 * filter on that tag. isDownloaded, insertFiles and saveFiles first resolve the identity and do
 * nothing, or return false, when no user or identity is set, with -1 as that marker.
 */
package com.welbefen.kit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of downloaded files in welbefen.db (table WBFile, see FileDatabaseHelper). Each record
 * belongs to the identity that was current when it was written; its id is kept in EXT_1.
 */
public class FileDao {

    private static final String TABLE = "WBFile";

    /**
     * Static and created once under the class lock, from the application context when there is
     * one, so no activity is held by it.
     */
    private static FileDatabaseHelper helper;

    /**
     * The first instance creates or upgrades welbefen.db.
     */
    public FileDao(Context context) {
        synchronized (FileDao.class) {
            if (helper == null) {
                Context app = context.getApplicationContext();
                helper = new FileDatabaseHelper(app != null ? app : context);
            }
        }
        // Opening the writable database here runs any create or upgrade at construction rather
        // than at the first query.
        helper.getWritableDatabase();
    }

    public FilePO queryByDownloadUrl(int identityId, String url) {
        List<FilePO> files = query("EXT_1 = ? and download_url = ?", new String[]{String.valueOf(identityId), url});
        // Rows come in descending _id order, so with several matches the one with the highest _id
        // is returned; null when none match.
        return files.isEmpty() ? null : files.get(0);
    }

    public List<FilePO> getFilesByIdentity(int identityId) {
        return query("EXT_1 = ?", new String[]{String.valueOf(identityId)});
    }

    /**
     * True when the current identity has a record with this file's download URL.
     */
    public boolean isDownloaded(FilePO file) {
        int identityId = currentIdentityId();
        if (identityId == -1 || file == null || file.getDownload_url() == null) {
            return false;
        }
        return queryByDownloadUrl(identityId, file.getDownload_url()) != null;
    }

    /**
     * Adds a record per file for the current identity.
     */
    public void insertFiles(List<FilePO> files) {
        int identityId = currentIdentityId();
        if (identityId == -1) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (FilePO file : files) {
            db.insert(TABLE, null, toValues(file, identityId));
        }
    }

    /**
     * Like insertFiles, but a file already recorded under the same URL is replaced.
     */
    public void saveFiles(List<FilePO> files) {
        int identityId = currentIdentityId();
        if (identityId == -1) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (FilePO file : files) {
            // Deleting before inserting keeps at most one row per identity and URL from this
            // method.
            db.delete(TABLE, "EXT_1 = ? and download_url = ?",
                    new String[]{String.valueOf(identityId), String.valueOf(file.getDownload_url())});
            db.insert(TABLE, null, toValues(file, identityId));
        }
    }

    private List<FilePO> query(String where, String[] args) {
        List<FilePO> files = new ArrayList<FilePO>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"name", "download_url", "content_type", "thumbnail_url"}, where, args, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                FilePO file = new FilePO();
                file.setName(cursor.getString(0));
                file.setDownload_url(cursor.getString(1));
                file.setContent_type(cursor.getString(2));
                file.setThumbnail_url(cursor.getString(3));
                files.add(file);
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    private ContentValues toValues(FilePO file, int identityId) {
        ContentValues values = new ContentValues();
        values.put("name", file.getName());
        values.put("download_url", file.getDownload_url());
        values.put("content_type", file.getContent_type());
        values.put("thumbnail_url", file.getThumbnail_url());
        // The identity id is stored as text, matching the String.valueOf arguments used in every
        // where clause.
        values.put("EXT_1", String.valueOf(identityId));
        return values;
    }

    private int currentIdentityId() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // No account or no current identity gives -1, which the callers treat as nothing to do.
        if (account == null || account.getCurrentIdentity() == null) {
            return -1;
        }
        return account.getCurrentIdentity().getId();
    }
}

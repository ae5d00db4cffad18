package com.welbefen.kit.mail.k9.mailstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.mail.k9.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The messages last seen on the servers, kept in database mx_mail.db (table messages, one row
 * per account, folder and server uid). The lists show it while they refresh, and MailService
 * tells new mail from it. It is a copy of the servers' state only, so an upgrade rebuilds it.
 */
public class LocalStore extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "mx_mail.db";
    public static final int DB_VERSION = 1;

    private static LocalStore instance;

    private LocalStore(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DB_VERSION);
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStore(context);
        }
        return instance;
    }

    /**
     * True when the database exists in an older version than this code's, so opening it would
     * upgrade it first.
     */
    public static boolean isUpgradeNeeded(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (!file.exists()) {
            return false;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion() < DB_VERSION;
        } finally {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (account_uuid TEXT NOT NULL, folder TEXT NOT NULL, uid TEXT NOT NULL, "
                + "sender TEXT, subject TEXT, date INTEGER, seen INTEGER, PRIMARY KEY (account_uuid, folder, uid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS messages");
        onCreate(db);
    }

    /**
     * Makes the stored messages of that folder the ones the server listed: rows the server no
     * longer has are removed, the others are written. Returns the listed messages that were not
     * stored before.
     */
    public synchronized List<MailMessage> synchronize(Account account, String folder, List<MailMessage> serverMessages) {
        List<MailMessage> added = new ArrayList<MailMessage>();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Set<String> known = new HashSet<String>();
            Cursor cursor = db.query("messages", new String[] { "uid" }, "account_uuid = ? AND folder = ?",
                    new String[] { account.getUuid(), folder }, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    known.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            Set<String> listed = new HashSet<String>();
            for (MailMessage message : serverMessages) {
                message.setAccountUuid(account.getUuid());
                message.setAccountEmail(account.getEmail());
                message.setFolder(folder);
                listed.add(message.getUid());
                ContentValues values = new ContentValues();
                values.put("account_uuid", account.getUuid());
                values.put("folder", folder);
                values.put("uid", message.getUid());
                values.put("sender", message.getFrom());
                values.put("subject", message.getSubject());
                values.put("date", message.getDate());
                values.put("seen", message.isSeen() ? 1 : 0);
                db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (!known.contains(message.getUid())) {
                    added.add(message);
                }
            }
            for (String uid : known) {
                if (!listed.contains(uid)) {
                    db.delete("messages", "account_uuid = ? AND folder = ? AND uid = ?",
                            new String[] { account.getUuid(), folder, uid });
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * The stored messages of the given accounts and folders (all of either when its list is
     * empty), newest first.
     */
    public synchronized List<MailMessage> getMessages(List<String> accountUuids, List<String> folders) {
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<String>();
        appendIn(where, args, "account_uuid", accountUuids);
        appendIn(where, args, "folder", folders);
        List<MailMessage> messages = new ArrayList<MailMessage>();
        Cursor cursor = getReadableDatabase().query("messages",
                new String[] { "account_uuid", "folder", "uid", "sender", "subject", "date", "seen" },
                where.toString(), args.toArray(new String[args.size()]), null, null, "date DESC");
        try {
            while (cursor.moveToNext()) {
                MailMessage message = new MailMessage();
                message.setAccountUuid(cursor.getString(0));
                message.setFolder(cursor.getString(1));
                message.setUid(cursor.getString(2));
                message.setFrom(cursor.getString(3));
                message.setSubject(cursor.getString(4));
                message.setDate(cursor.getLong(5));
                message.setSeen(cursor.getInt(6) != 0);
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    private static void appendIn(StringBuilder where, List<String> args, String column, List<String> values) {
        if (values.isEmpty()) {
            return;
        }
        where.append(" AND ").append(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            where.append(i == 0 ? "?" : ", ?");
            args.add(values.get(i));
        }
        where.append(')');
    }
}

package com.welbefen.kit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

/**
 * Looks up mail addresses in the phone book (ContactsContract) for the recipient suggestions.
 */
public class RecipientContactHelper {

    private static final String TAG = "RecipientContactHelper";

    private static final String[] PROJECTION = {Email._ID, Contacts.DISPLAY_NAME, Email.DATA};

    private static final int NAME_INDEX = 1;

    private static final int EMAIL_INDEX = 2;

    private static RecipientContactHelper instance;

    private final Context context;

    private RecipientContactHelper(Context context) {
        this.context = context;
    }

    public static synchronized RecipientContactHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RecipientContactHelper(context);
        }
        return instance;
    }

    /**
     * The phone-book addresses whose name or address matches the typed text, by name. Null for an
     * empty text, or when the phone book cannot be read (no provider, no permission).
     */
    public Cursor searchContacts(CharSequence constraint) {
        if (constraint == null || constraint.toString().trim().length() == 0) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(constraint.toString().trim()));
        try {
            return context.getContentResolver().query(uri, PROJECTION, null, null, Contacts.DISPLAY_NAME + " ASC");
        } catch (SecurityException e) {
            Log.w(TAG, "phone book not readable", e);
            return null;
        }
    }

    public String getName(Cursor cursor) {
        return cursor.getString(NAME_INDEX);
    }

    public String getEmailAddress(Cursor cursor) {
        return cursor.getString(EMAIL_INDEX);
    }
}

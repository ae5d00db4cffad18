package com.welbefen.kit;

import android.content.Context;

/**
 * Adds a contact card's person to the phone book; the same work as SystemContactsHelper.
 */
public class ContactsHelper {

    private static ContactsHelper instance;

    public static synchronized ContactsHelper getInstance() {
        if (instance == null) {
            instance = new ContactsHelper();
        }
        return instance;
    }

    public boolean addContact(Context context, String name, String mobile, String email) {
        return SystemContactsHelper.getInstance().addToSystemContacts(context, name, mobile, email);
    }
}

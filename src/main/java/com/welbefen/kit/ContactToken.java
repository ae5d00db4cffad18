package com.welbefen.kit;

import android.text.util.Rfc822Token;

/**
 * One mail recipient as it is written into a recipient field: "Name <address>", the name quoted
 * when RFC 822 needs it, or the bare address when there is no name.
 */
public class ContactToken {

    private final String address;
    private final String name;

    public ContactToken(String address, String name) {
        this.address = address;
        this.name = name;
    }

    @Override
    public String toString() {
        if (name == null || name.trim().length() == 0) {
            return address;
        }
        return new Rfc822Token(name, address, null).toString();
    }
}

package com.welbefen.kit.mail.k9.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * How the user signs in to a mail server: with a password (PLAIN) or with a client certificate
 * (EXTERNAL, no password).
 */
public enum AuthType {
    PLAIN(R.string.mx_mail_auth_plain),
    EXTERNAL(R.string.mx_mail_auth_external);

    private final int labelRes;

    /**
     * Set while the connection has no encryption: the password label then warns that the password
     * travels in clear text.
     */
    private boolean insecure;

    AuthType(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Switches this type's label between the plain and the "sent unencrypted" text and redraws
     * the adapter's views.
     */
    public void useInsecureText(boolean insecure, ArrayAdapter<AuthType> authTypesAdapter) {
        this.insecure = insecure;
        authTypesAdapter.notifyDataSetChanged();
    }

    private int getLabel() {
        return this == PLAIN && insecure ? R.string.mx_mail_auth_plain_insecure : labelRes;
    }

    public static ArrayAdapter<AuthType> getArrayAdapter(Context context) {
        ArrayAdapter<AuthType> adapter = new ArrayAdapter<AuthType>(context,
                android.R.layout.simple_spinner_item, values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return label(super.getView(position, convertView, parent), getItem(position));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return label(super.getDropDownView(position, convertView, parent), getItem(position));
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private static View label(View view, AuthType type) {
        ((TextView) view).setText(type.getLabel());
        return view;
    }
}

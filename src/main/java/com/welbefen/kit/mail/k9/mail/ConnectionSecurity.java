package com.welbefen.kit.mail.k9.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * How the connection to a mail server is protected: not at all, by STARTTLS on the plain port, or
 * by SSL/TLS from the first byte on the secure port.
 */
public enum ConnectionSecurity {
    NONE(R.string.mx_mail_security_none),
    STARTTLS_REQUIRED(R.string.mx_mail_security_starttls),
    SSL_TLS_REQUIRED(R.string.mx_mail_security_ssl);

    private final int labelRes;

    ConnectionSecurity(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * A spinner adapter over the given choices, each shown by its label.
     */
    public static ArrayAdapter<ConnectionSecurity> getArrayAdapter(Context context, ConnectionSecurity[] securityTypes) {
        ArrayAdapter<ConnectionSecurity> adapter = new ArrayAdapter<ConnectionSecurity>(context,
                android.R.layout.simple_spinner_item, securityTypes) {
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

    private static View label(View view, ConnectionSecurity security) {
        ((TextView) view).setText(security.labelRes);
        return view;
    }
}

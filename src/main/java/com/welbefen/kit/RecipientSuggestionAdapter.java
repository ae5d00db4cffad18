/*
 * Supplies contact suggestions for a recipient field from a cursor that RecipientContactHelper
 * returns for the typed text. Each row shows a name above an email address.
 */
package com.welbefen.kit;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class RecipientSuggestionAdapter extends ResourceCursorAdapter {

    private final RecipientContactHelper contactHelper;

    public RecipientSuggestionAdapter(Context context) {
        super(context, R.layout.mx_mail_recipient_dropdown_item, null);

        contactHelper = RecipientContactHelper.getInstance(context.getApplicationContext());
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);

        text1.setText(contactHelper.getName(cursor));
        text2.setText(contactHelper.getEmailAddress(cursor));
    }

    /**
     * Gives the text inserted when a suggestion is picked: a ContactToken built from the address
     * and name, or an empty string when the row has no address.
     */
    @Override
    public final String convertToString(Cursor cursor) {
        String name = contactHelper.getName(cursor);
        String address = contactHelper.getEmailAddress(cursor);

        return (address == null) ? "" : new ContactToken(address, name).toString();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return contactHelper.searchContacts(constraint);
    }
}

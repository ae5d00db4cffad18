/*
 * Reads every phone-number row from the Contacts provider, sorted by display name, into two
 * parallel lists: the LocalContact objects and the strings shown in a multiple-choice ListView.
 * The adapter is built over rows while returnSelection indexes contacts, so both lists must keep
 * the same order and length. loadContacts clears and fills them together to keep that true. On API
 * 23 and later the READ_CONTACTS permission is asked for first, and loading waits for the answer.
 */
package com.welbefen.kit.internal.contact;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks phone numbers from the phone book (one row per number). Extras: "page_title",
 * "callbackIndex". The result (RESULT_OK) carries the picked ones as "selected_local_contacts"
 * (ArrayList of LocalContact) and the same "callbackIndex".
 */
public class LocalContactListActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to start loading.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    /**
     * Index i here and index i in rows describe the same phone number.
     */
    private final List<LocalContact> contacts = new ArrayList<LocalContact>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_local_contact_list);
        String title = getIntent().getStringExtra("page_title");
        ((TextView) findViewById(R.id.title_name)).setText(title != null ? title : getString(R.string.mx_kit_local_contact_title));
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mx_local_contact_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        list = (ListView) findViewById(R.id.list);
        // Multiple-choice mode is what makes getCheckedItemPositions return a state for each row
        // in returnSelection.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows);
        list.setAdapter(adapter);
        // Below API 23 the permission is granted at install, so loading starts straight away.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        } else {
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Loads whether or not the permission was granted. After a refusal the list ends up
            // empty and the no-data view shows.
            loadContacts();
        }
    }

    private void loadContacts() {
        contacts.clear();
        rows.clear();
        Cursor cursor = null;
        try {
            // The query yields one cursor row per phone number, so a contact with two numbers
            // becomes two entries.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        } catch (SecurityException e) {
            // permission refused: the list stays empty
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LocalContact contact = new LocalContact();
                contact.setName(cursor.getString(0));
                contact.setPhone(cursor.getString(1));
                contacts.add(contact);
                // The row text is the name, two spaces, then the number. A null column shows as
                // "null" through string concatenation.
                rows.add(contact.getName() + "  " + contact.getPhone());
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.nodata).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void returnSelection() {
        ArrayList<LocalContact> selected = new ArrayList<LocalContact>();
        // SparseBooleanArray.get returns false for positions that were never checked, so every
        // index can be tested.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            if (checked.get(i)) {
                selected.add(contacts.get(i));
            }
        }
        Intent result = new Intent();
        result.putExtra("selected_local_contacts", selected);
        // callbackIndex is passed back unchanged, or as null when the caller gave none, so the
        // caller can match the result to its request.
        result.putExtra("callbackIndex", getIntent().getStringExtra("callbackIndex"));
        // An empty selection still returns RESULT_OK, with an empty list.
        setResult(RESULT_OK, result);
        finish();
    }
}

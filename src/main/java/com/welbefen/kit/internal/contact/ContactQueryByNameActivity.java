/*
 * A search starts from the keyboard's search action or from the search button. Each successful
 * reply clears the results list and refills it with only the ContactPeople entries. ContactAdapter
 * draws that same list and is notified after each refill. The row tap relies on that filter when
 * it casts an entry to ContactPeople to open the person's detail.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ContactAdapter;
import com.welbefen.kit.ContactService;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds people by name to add as contacts: the keyword goes to the contact search
 * (CONTACTS_SEARCH, whole company) and the people found are listed; tapping one opens their
 * detail, where they can be added.
 */
public class ContactQueryByNameActivity extends BaseActivity {

    /**
     * Shared with ContactAdapter. Only success changes it, and it holds only ContactPeople.
     */
    private final List<IContact> results = new ArrayList<IContact>();

    private EditText input;

    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_query_by_name);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kc_query_name_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        input = (EditText) findViewById(R.id.search_input);
        // Only IME_ACTION_SEARCH is handled; returning false lets other editor actions take their
        // default behaviour.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        ListView list = (ListView) findViewById(R.id.mx_query_list);
        adapter = new ContactAdapter(this, results);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because success adds nothing but ContactPeople to the results.
                AppUtils.viewPersonDetail(ContactQueryByNameActivity.this,
                        ((ContactPeople) results.get(position)).getPerson_id());
            }
        });
    }

    private void search() {
        // The keyword is trimmed, so a blank or all-space keyword does nothing: no request and no
        // loading view.
        String keyword = input.getText().toString().trim();
        if ("".equals(keyword)) {
            return;
        }
        AppUtils.hideSoftInput(this, input);
        final View loading = findViewById(R.id.mx_query_loading);
        final View empty = findViewById(R.id.mx_query_empty);
        // Earlier results stay visible under the loading view until a success replaces them.
        loading.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        new ContactService().searchContacts(keyword, -1, new ApiCallback(this) {
            @Override
            @SuppressWarnings("unchecked")
            public void success(Object result) {
                loading.setVisibility(View.GONE);
                results.clear();
                // A null result is treated like no matches: the list empties and the "empty" view
                // shows.
                if (result != null) {
                    for (IContact contact : (List<IContact>) result) {
                        if (contact instanceof ContactPeople) {
                            results.add(contact);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                empty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(MXError error) {
                // Failure hides the loading view and shows the message, and leaves the previous
                // results and the empty view as they were.
                loading.setVisibility(View.GONE);
                AppUtils.showToast(ContactQueryByNameActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }
}

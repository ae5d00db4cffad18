/*
 * Builds a searchable picker over a conversation's members. onCreate copies the non-null people
 * from the intent into allPeoples and wires the back button, list, clear icon and search box. It
 * then calls filter with an empty keyword so the list starts full. Every edit of the search box
 * reruns filter, which rebuilds shownPeoples from allPeoples. The adapter holds shownPeoples
 * itself, so notifyDataSetChanged is enough to redraw, and a tap on a row returns that person and
 * closes the screen.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.ConversationUserAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one person among a conversation's members, e.g. to @ them or to follow them (VIP). Input:
 * the members (a List of ContactPeople) and an optional title. Output, with RESULT_OK: the chosen
 * ContactPeople. Back leaves with RESULT_CANCELED.
 */
public class ConversationAtPersonActivity extends BaseActivity {

    /** Input, the people to choose from (List of ContactPeople; null entries are skipped). */
    public static final String EXTRA_CONTACT_PEOPLES = "contact_peoples";
    /** Input, the screen title. */
    public static final String EXTRA_CONTACT_PEOPLES_TITLE = "contact_peoples_title";
    /** Output, the chosen ContactPeople. */
    public static final String EXTRA_PEOPLE_RESULT = "conversation_people_result";

    /**
     * Every usable person from the intent, in intent order; filled once in onCreate and only read
     * afterwards.
     */
    private final List<ContactPeople> allPeoples = new ArrayList<ContactPeople>();
    /**
     * The rows currently listed; this same list object is handed to the adapter, so it is cleared
     * and refilled in place, never replaced.
     */
    private final List<ContactPeople> shownPeoples = new ArrayList<ContactPeople>();

    private ConversationUserAdapter adapter = null;
    private ImageView nodata = null;
    private ImageView removeIcon = null;

    /**
     * The extra is only known to be Serializable, and the cast to a List of ContactPeople cannot
     * be checked at runtime.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; the layout supplies its own title bar with
        // title_name and title_left_button.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_conversation_at_people);

        Serializable peoples = getIntent().getSerializableExtra(EXTRA_CONTACT_PEOPLES);
        if (peoples != null) {
            for (ContactPeople people : (List<ContactPeople>) peoples) {
                if (people != null) {
                    allPeoples.add(people);
                }
            }
        }
        // Without the title extra, the layout's own title text stays.
        String title = getIntent().getStringExtra(EXTRA_CONTACT_PEOPLES_TITLE);
        if (title != null) {
            ((TextView) findViewById(R.id.title_name)).setText(title);
        }
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });
        findViewById(R.id.right_btn_new_public_account).setVisibility(View.GONE);

        nodata = (ImageView) findViewById(R.id.nodata);
        ListView listView = (ListView) findViewById(R.id.contact_list);
        adapter = new ConversationUserAdapter(this, shownPeoples);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores any position past shownPeoples, so only a listed person can be returned.
                if (position < shownPeoples.size()) {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_PEOPLE_RESULT, shownPeoples.get(position));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        final EditText searchView = (EditText) findViewById(R.id.searchName);
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        removeIcon.setVisibility(View.GONE);
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so the full list comes back through
                // filter with no separate reset.
                searchView.setText("");
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a keyword of only spaces count as empty: everyone is listed and
                // the clear icon stays hidden even though the box holds text.
                filter(s.toString().trim());
            }
        });
        // Fills the list before any typing; until this runs, shownPeoples is empty and the clear
        // icon's visibility is still the one set above.
        filter("");
    }

    /**
     * Keeps the people whose name, pinyin or short pinyin contains the keyword (case ignored); an
     * empty keyword keeps everyone.
     */
    private void filter(String keyword) {
        removeIcon.setVisibility(keyword.length() == 0 ? View.GONE : View.VISIBLE);
        // Lowered once here, while contains lowers each field, so typing "Li" matches a name "li"
        // or a pinyin "LI".
        String key = keyword.toLowerCase();
        shownPeoples.clear();
        for (ContactPeople people : allPeoples) {
            // An empty key skips the three field checks; otherwise one matching field keeps the
            // person, e.g. key "zs" keeps someone whose short pinyin is "ZS" even when name and
            // pinyin don't match.
            if (key.length() == 0 || contains(people.getPerson_name(), key)
                    || contains(people.getPinyin(), key) || contains(people.getShort_pinyin(), key)) {
                shownPeoples.add(people);
            }
        }
        // The no-data image shows only when nothing is listed, whether allPeoples is empty or no
        // one matches.
        nodata.setVisibility(shownPeoples.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(String text, String key) {
        // A null field never matches instead of throwing.
        return text != null && text.toLowerCase().contains(key);
    }
}

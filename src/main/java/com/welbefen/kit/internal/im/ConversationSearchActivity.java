/*
 * Filters a chat list passed in through the intent as the user types. Each edit runs search, which
 * asks DBStoreHelper for stored messages matching the keyword and collects their conversation ids.
 * It then keeps each given conversation whose display name contains the keyword or whose id is
 * among those ids. results is the adapter's own list, refilled in place, and a tap hands the
 * picked conversation to ConversationActivity.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the chat list given as "conversation_list" (a Serializable List of Conversation): a
 * conversation matches when its name contains the typed text or one of its stored text messages
 * does. A tap opens the conversation.
 */
public class ConversationSearchActivity extends BaseActivity {

    /**
     * At most this many matching messages are read per search, so a conversation whose only hits
     * lie past the first 100 is found only by its name.
     */
    private static final int MESSAGE_SEARCH_LIMIT = 100;

    /**
     * Not final: replaced by the intent's list when one is given; otherwise it stays empty and
     * every search finds nothing.
     */
    private List<Conversation> allConversations = new ArrayList<Conversation>();
    /**
     * The adapter's list, cleared and refilled on each search.
     */
    private final List<Conversation> results = new ArrayList<Conversation>();
    private ConversationListAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_search);
        // The extra is only known to be Serializable; this cast cannot be checked at runtime.
        List<Conversation> given = (List<Conversation>) getIntent().getSerializableExtra("conversation_list");
        if (given != null) {
            allConversations = given;
        }
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ConversationListAdapter(this, results);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ConversationSearchActivity.this, ConversationActivity.class);
                AppUtils.fillConversationIntent(ConversationSearchActivity.this, results.get(position), intent);
                startActivity(intent);
            }
        });
        ((EditText) findViewById(R.id.mx_search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so typing only spaces empties the results without showing the no-data
                // image.
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        // Cleared first, so an empty key leaves nothing listed.
        results.clear();
        // An empty key skips the database query altogether.
        if (key.length() > 0) {
            int currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
            // A set, so a conversation with many matching messages is recorded once and looked up
            // quickly per conversation.
            Set<Integer> withMessage = new HashSet<Integer>();
            for (ConversationMessage message : DBStoreHelper.getInstance(this).searchMessages(currentUserId, key, MESSAGE_SEARCH_LIMIT)) {
                withMessage.add(message.getConversation_id());
            }
            // Only the name check is made case-insensitive here; how the message query compares
            // the key is left to DBStoreHelper.
            String lowerKey = key.toLowerCase();
            for (Conversation conversation : allConversations) {
                // Uses the adapter's display name, so a name match agrees with what the row shows.
                String name = ConversationListAdapter.getDisplayName(this, conversation);
                // E.g. the key "ann" keeps a conversation named "Joanna" by its name, or one named
                // "Bob" when one of its messages was among those returned.
                if ((name != null && name.toLowerCase().contains(lowerKey)) || withMessage.contains(conversation.getConversation_id())) {
                    results.add(conversation);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The no-data image appears only for a non-empty key with no match; an empty box shows a
        // blank list instead.
        findViewById(R.id.nodata).setVisibility(key.length() > 0 && results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

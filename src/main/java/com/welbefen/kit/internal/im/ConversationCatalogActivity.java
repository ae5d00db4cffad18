/*
 * Lists the conversations of one catalog for the current identity and opens the tapped one in
 * ConversationActivity. onCreate wires the views once, and onResume reloads the shared
 * conversations list from DBStoreHelper before telling the adapter to redraw.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations folded into one catalog row of the chat list. Extras: "catalog_id" (String),
 * "catalog_name" (the title). Reloaded on every resume, so read marks show when coming back.
 */
public class ConversationCatalogActivity extends BaseActivity {

    /**
     * Shared with the adapter: cleared and refilled in place on each resume, never replaced.
     */
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private ConversationListAdapter adapter;
    private String catalogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_catalog);
        // Read once; when absent, onResume leaves the list empty and shows the no-data image.
        catalogId = getIntent().getStringExtra("catalog_id");
        ((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("catalog_name"));
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ConversationListAdapter(this, conversations);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ConversationCatalogActivity.this, ConversationActivity.class);
                // Indexes conversations directly, which matches the row because the adapter shows
                // exactly this list.
                AppUtils.fillConversationIntent(ConversationCatalogActivity.this, conversations.get(position), intent);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the reload keeps rows from an earlier resume from being listed twice.
        conversations.clear();
        if (catalogId != null) {
            // The query is scoped to the identity active at resume time, so switching identity and
            // coming back shows that identity's conversations.
            int currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
            conversations.addAll(DBStoreHelper.getInstance(this).getConversationsByCatalog(currentUserId, catalogId));
        }
        adapter.notifyDataSetChanged();
        // Set after every reload, so a catalog that became empty switches back to the no-data
        // image.
        findViewById(R.id.nodata).setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows one topic's messages in a two-line list. A single loadTopicMessages call fills the
 * messages list, which the adapter reads directly. loaded() then refreshes the list and replaces
 * the loading indicator with the empty view when nothing came back. Each row looks up its sender
 * through PersonCache and turns the message's HTML body into plain text.
 */
package com.welbefen.kit.internal.circle;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.PersonCache;
import com.welbefen.kit.R;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import java.util.ArrayList;
import java.util.List;

/**
 * The work-circle messages of one topic, newest first: sender and text of each. Extras:
 * "topic_id" (int), "topic_name" (shown as #name#).
 */
public class TopicsDetailActivity extends BaseActivity {

    /**
     * Backing list of the adapter, which is built on this same instance, so adding to it and then
     * notifying is enough to show new rows.
     */
    private final List<MessagePO> messages = new ArrayList<MessagePO>();
    private ArrayAdapter<MessagePO> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_topics_detail);
        ((TextView) findViewById(R.id.title_name)).setText("#" + getIntent().getStringExtra("topic_name") + "#");
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        // The ArrayAdapter writes its item text into text1, but getView below overwrites both
        // lines, so the rows never show MessagePO's own text.
        adapter = new ArrayAdapter<MessagePO>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                MessageItemPO item = messages.get(position).getMessageItemPO();
                // A row with no message item, or with a sender PersonCache does not return, shows
                // empty text instead of failing.
                CachePerson sender = item == null ? null : PersonCache.getInstance().getPerson(getContext(), item.getSender_id());
                ((TextView) view.findViewById(android.R.id.text1)).setText(sender == null ? "" : sender.getName());
                String body = item == null || item.getBody() == null ? null : item.getBody().getPlain();
                ((TextView) view.findViewById(android.R.id.text2)).setText(body == null ? "" : StringUtils.htmlToPlainText(body));
                return view;
            }
        };
        list.setAdapter(adapter);
        findViewById(R.id.firstloading).setVisibility(View.VISIBLE);
        // A missing topic_id extra sends -1 as the topic.
        new MessageApi().loadTopicMessages(getIntent().getIntExtra("topic_id", -1), -1, new ApiCallback(this) {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {
                if (result != null) {
                    // A null result adds nothing, so the empty view shows.
                    messages.addAll((List<MessagePO>) result);
                }
                loaded();
            }

            @Override
            public void failure(MXError error) {
                AppUtils.showToast(TopicsDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                // Failure still calls loaded(), so the loading indicator is hidden and the empty
                // view appears.
                loaded();
            }
        });
    }

    private void loaded() {
        adapter.notifyDataSetChanged();
        findViewById(R.id.firstloading).setVisibility(View.GONE);
        findViewById(R.id.nodata).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Loads the work circle's topics once, when the screen is created, and lists each name wrapped in
 * # signs. Two parallel lists are kept: topics holds the loaded objects and names holds the
 * strings the adapter shows. A tapped row's position therefore indexes straight into topics to
 * build the detail intent. The loading view shows until the request ends either way. After that,
 * the empty view appears if no topic came back.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics (#name#) of the work circle, as the server lists them; a tap opens the topic's
 * messages (TopicsDetailActivity with "topic_id" and "topic_name").
 */
public class CircleTopicsListActivity extends BaseActivity {

    /**
     * Must keep the same order and length as names, because item clicks index this list by row
     * position.
     */
    private final List<TopicAttachmentPO> topics = new ArrayList<TopicAttachmentPO>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_circle_topics_list);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kit_topics_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicAttachmentPO topic = topics.get(position);
                Intent intent = new Intent(CircleTopicsListActivity.this, TopicsDetailActivity.class);
                intent.putExtra("topic_id", topic.getId());
                intent.putExtra("topic_name", topic.getName());
                startActivity(intent);
            }
        });
        findViewById(R.id.firstloading).setVisibility(View.VISIBLE);
        // Both success and failure end in loaded(), so the loading view is always hidden again.
        new MessageApi().loadTopics(new ApiCallback(this) {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {
                // A null result adds nothing, so the empty view will show.
                if (result != null) {
                    topics.addAll((List<TopicAttachmentPO>) result);
                }
                // Built once, right after the add, so names mirrors topics one to one. For
                // example, a topic named work shows as #work#.
                for (TopicAttachmentPO topic : topics) {
                    names.add("#" + topic.getName() + "#");
                }
                loaded();
            }

            @Override
            public void failure(MXError error) {
                AppUtils.showToast(CircleTopicsListActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                loaded();
            }
        });
    }

    /**
     * The adapter must be notified because names was changed in place, not replaced.
     */
    private void loaded() {
        adapter.notifyDataSetChanged();
        findViewById(R.id.firstloading).setVisibility(View.GONE);
        findViewById(R.id.nodata).setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

package com.welbefen.kit.internal.circle;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.R;

/**
 * Posts a link (extra "MXKIT_WEB_SHARE_GRAPH", a ShareLink) to the work circle as a link card,
 * with the user's own words as the message text; group choice and posting as on
 * NewMessageTextActivity.
 */
public class NewMessageShareGraphActivity extends NewMessageTextActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.mx_new_message_share_graph;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
        if (link == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.mx_share_graph_title)).setText(link.getTitle());
        ((TextView) findViewById(R.id.mx_share_graph_desc)).setText(link.getDesc() != null ? link.getDesc() : link.getUrl());
        ImageView thumbnail = (ImageView) findViewById(R.id.mx_share_graph_thumbnail);
        if (link.getThumbnail() != null && !"".equals(link.getThumbnail())) {
            ImageLoader.getInstance().displayImage(link.getThumbnail(), thumbnail);
        }
    }
}

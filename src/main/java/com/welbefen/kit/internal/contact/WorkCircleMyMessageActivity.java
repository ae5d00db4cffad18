/*
 * Shows the current identity's own messages in a DetailMessageScreen placed inside the shared
 * detail layout. The title's left button and the back key both close the activity. onCreate
 * resolves the identity id, binds the title and status views, then builds and loads the screen,
 * which takes the progress and empty views to drive itself. Results from activities started off
 * the list go to AppUtils.handleMessageResult along with the screen's list, adapter and list view.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.AppUtils;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyMessageActivity extends BaseActivity {

    private DetailMessageScreen messageScreen = null;
    private LinearLayout contentLayout = null;
    private ImageButton titleLeftButton = null;
    private TextView titleName = null;
    private ProgressBar firstloading;
    private ImageView nodata;
    /**
     * Holds -999 until onCreate replaces it with the current identity's id, which initScreen
     * passes to the screen.
     */
    private int currentUserID = -999;

    /**
     * Needs initView to have run first, since the title view and the progress and empty views
     * handed to the screen come from there. The screen is built once and reused on later calls.
     */
    private void initScreen() {
        titleName.setText(R.string.mx_work_circle_pop_my_message);
        if (null == messageScreen) {
            messageScreen = new DetailMessageScreen(this, firstloading, nodata);
        }
        messageScreen.loadMessages(this.currentUserID, MessageQueryType.MESSAGE_QUERY_TYPE_MYSELF);
        // Clearing the container before adding keeps the reused screen from being added a second
        // time.
        contentLayout.removeAllViews();
        contentLayout.addView(messageScreen, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no screen has been built there is no list to update, so the result is only passed
        // to the base class.
        if (messageScreen != null) {
            AppUtils.handleMessageResult(this, messageScreen.getMessageList(), messageScreen.getMessageAdapter(), requestCode,
                    resultCode, data, messageScreen.getListView());
        }
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkCircleMyMessageActivity.this.finish();
            }
        });
        nodata = (ImageView) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_noswitch_detail);
        contentLayout = (LinearLayout) findViewById(R.id.contact_detail_content);
        // The identity id must be set before initScreen, which loads messages for it.
        currentUserID = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        initView();
        initScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity and is reported as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}

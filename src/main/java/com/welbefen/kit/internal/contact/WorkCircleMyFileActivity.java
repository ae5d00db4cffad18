/*
 * Lists files for the current identity in a DetailFileListScreen placed inside the shared detail
 * layout, using the query type from the starting intent. onCreate resolves the identity id, binds
 * the title and status views, then builds and loads the screen, which takes the progress and empty
 * views to drive itself. The title's left button and the back key both close the activity.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.DataCache;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyFileActivity extends BaseActivity {

    /** The FileQueryType to list; FILE_OWN_BY_USERS when not given. */
    public static final String EXTRA_QUERY_TYPE = "file_query_type";

    private DetailFileListScreen fileListScreen = null;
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
        titleName.setText(R.string.mx_work_circle_my_file);
        if (null == fileListScreen) {
            fileListScreen = new DetailFileListScreen(this, firstloading, nodata);
        }

        // The query type is read from the intent on every call, so it always follows the intent
        // that started the activity.
        this.fileListScreen.loadFiles(this.currentUserID,
                getIntent().getIntExtra(EXTRA_QUERY_TYPE, FileQueryType.FILE_OWN_BY_USERS));
        // Clearing the container before adding keeps the reused screen from being added a second
        // time.
        contentLayout.removeAllViews();
        contentLayout.addView(fileListScreen, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkCircleMyFileActivity.this.finish();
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
        // The identity id must be set before initScreen, which loads files for it.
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

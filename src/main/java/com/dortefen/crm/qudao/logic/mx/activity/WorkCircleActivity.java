/*
 * Hosts the work circle by configuring the shared CircleManager from MXUIEngine and then launching
 * MXCircleActivity for a result under a fixed request code. The manager is given a starting group,
 * a custom header and a back listener before the launch. In the header, the title follows group
 * changes, the right button opens a popup menu, the middle bar opens the circle's group popup and
 * the left button closes the screen. Each back path shown here calls finishActivity with the same
 * request code and then finish, so the launched circle activity is closed along with this one.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.util.AppInfoUtils;
import com.dortefen.crm.qudao.logic.mx.widget.CircleTopRightPopMenu;

import java.util.Map;

public class WorkCircleActivity extends Activity {

    /**
     * Request code shared by startActivityForResult and every finishActivity call; changing it in
     * one place only would leave the circle activity open on exit.
     */
    private final int requestCode = 20160708;
    /**
     * Holds the "groupID" intent extra, or -1 when the caller passed none, which makes
     * selectCircleGroup fall back to searching by name.
     */
    private int groupId;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the first back-key press is handled here (ACTION_DOWN with repeat count 0); the
        // key-up and repeat events fall through to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                finishActivity(requestCode);
                finish();
                return true;
            }

        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_work_circle);

        // the group id must be known before the header selects a group
        groupId = getIntent().getIntExtra("groupID",-1);

        setupHeader();

        // The header, group and back listener are all registered on the manager above, before
        // MXCircleActivity is started.
        startCircleActivity();
    }

    private void startCircleActivity() {

        Intent circleIntent = new Intent(this, MXCircleActivity.class);
        startActivityForResult(circleIntent, requestCode);
    }
    private void selectCircleGroup(CircleManager circleManager){
        // An explicit group id wins; for example, an intent extra of 12 switches straight to group
        // 12 without looking at joined groups.
        if (groupId != -1){
            circleManager.switchToGroup(groupId);
        }else {
            if (circleManager != null){
                Map<Integer, MXCircleGroup> groupList=circleManager.getJoinedGroup();
                if (groupList != null){
                    // Walks the joined groups in the map's iteration order and switches to the
                    // first one whose name matches either of the two names below; if none match,
                    // no switch happens.
                    for (MXCircleGroup group : groupList.values()) {
                        if ("总部圈".equals(group.getName())) {
                            circleManager.switchToGroup(group.getGroupId());
                            break;
                        }else if ("销售圈".equals(group.getName())){
                            circleManager.switchToGroup(group.getGroupId());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置Header
     */
    private void setupHeader() {
        final CircleManager circleManager = MXUIEngine.getInstance().getCircleManager();
        // The starting group is chosen before the group-change listener below is registered.
        selectCircleGroup(circleManager);
        RelativeLayout headerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.circle_header_view, null);

        final ImageButton titleRightButton = (ImageButton) headerLayout.findViewById(R.id.title_right_new_function);
        LinearLayout middle_title_bar = (LinearLayout) headerLayout.findViewById(R.id.middle_title_bar);

        final TextView title = (TextView) headerLayout.findViewById(R.id.title);

        final CircleTopRightPopMenu popMenu = new CircleTopRightPopMenu(this);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click already arrives on the main thread, so posting defers the popup to a
                // later pass of the main message queue instead of showing it inside the click
                // callback.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing check keeps a second tap from reopening a menu that is
                        // already visible.
                        if (!popMenu.isShowing()) {
                            popMenu.showAsDropDown(titleRightButton);
                        }
                    }
                });
            }
        });
        // Header back button; it closes both the launched circle activity and this one, the same
        // as the back key.
        final ImageButton lefeBackButton = (ImageButton) headerLayout.findViewById(R.id.title_left_back_button);
        lefeBackButton.setVisibility(View.VISIBLE);
        lefeBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity(requestCode);
                finish();
            }
        });

        middle_title_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
                if (circlePopCenter != null) {
                    // The group option button is enabled as the negation of the
                    // client_app_circle_create_disable resource flag, so a true flag switches the
                    // option off.
                    circlePopCenter.handleGroupOptionBtn(!AppInfoUtils.getBooleanResourceOrFalse(getApplicationContext(), "client_app_circle_create_disable"));
                    if (!circlePopCenter.isShowing()) {
                        circlePopCenter.showAsDropDown(v);
                    }
                }
            }
        });

        // Keeps the header title in step with whichever group the manager switches to afterwards.
        circleManager.setOnGroupChangeListener(new CircleManager.OnGroupChangeListener() {
            @Override
            public void onGroupChange(MXCircleGroup group) {
                title.setText(group.getName());
            }
        });
        circleManager.setHeaderView(headerLayout);

        // Returning true reports the back press as handled after both activities have been
        // finished.
        circleManager.setBackListener(new CircleManager.HomeScreenBackListener() {
            @Override
            public boolean onBack(Context context) {
                finishActivity(requestCode);
                finish();
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same first-press back condition as dispatchKeyEvent, with the same finishing steps.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            finishActivity(requestCode);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

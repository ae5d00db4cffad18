/*
 * onCreate builds the list and then calls loadApps. loadApps asks the app store for the identity's
 * apps and keeps only those with no local record for that identity. Success and failure both end
 * in showApps, which hides the loading view and shows the empty view when nothing is left. A tap
 * goes through confirmAdd to addApp, whose success drops the app from the shared list and redraws
 * it.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppStoreService;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.MXInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps of the app store (APPSTORE_APPS) the current identity has not added yet. A tap, after
 * a confirmation, adds the app to "my apps" on the server (APPSTORE_APPS_MINE_ADD), stores it
 * locally and tells the app center (its OnAppAddListener, or else the app-store refresh
 * broadcast, which makes it reload).
 */
public class AppsAddActivity extends BaseActivity {

    /**
     * Backing list of the adapter: loadApps and addApp change it in place, and showApps then
     * notifies the adapter. It is never replaced, so the adapter always sees the current contents.
     */
    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    private ArrayAdapter<AppInfo> adapter;
    /**
     * Set once in onCreate from the current user. Its id goes into the apps request and the local
     * filter, and its network id goes into the add request.
     */
    private UserIdentity identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_apps_add);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kit_apps_add_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be set before loadApps, which reads identity.getId() both in the request and in the
        // filter.
        identity = DataCache.getInstance().getCurrentUser().getCurrentIdentity();
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<AppInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, apps) {
            // The two-line row layout is filled here with the app's name and description,
            // replacing the single text the base adapter would set.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                AppInfo app = apps.get(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(app.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(app.getDescription());
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same apps list the adapter draws, so the tapped row and
                // the app match.
                confirmAdd(apps.get(position));
            }
        });
        loadApps();
    }

    private void loadApps() {
        findViewById(R.id.firstloading).setVisibility(View.VISIBLE);
        new AppStoreService().requestApps(MXInterface.APPSTORE_APPS, identity.getId(), -1, new ApiCallback(this) {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {
                apps.clear();
                // A null result counts as an empty list, so the empty view is shown instead of the
                // list failing.
                List<AppInfo> all = result == null ? Collections.<AppInfo>emptyList() : (List<AppInfo>) result;
                DBStoreHelper store = DBStoreHelper.getInstance(AppsAddActivity.this);
                for (AppInfo app : all) {
                    // For example, if the server returns apps A, B and C and A is already stored
                    // for this identity, the list shows B and C.
                    if (!store.hasAppInfo(app.getApp_id(), identity.getId())) {
                        apps.add(app);
                    }
                }
                showApps();
            }

            @Override
            public void failure(MXError error) {
                AppUtils.showToast(AppsAddActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                // The list is not cleared on failure, so earlier rows stay; showApps still runs to
                // hide the loading view.
                showApps();
            }
        });
    }

    private void showApps() {
        findViewById(R.id.firstloading).setVisibility(View.GONE);
        findViewById(R.id.nodata).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void confirmAdd(final AppInfo app) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.mx_kit_apps_add_confirm, app.getName()))
                .setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addApp(app);
                    }
                })
                .setNegativeButton(R.string.mx_cancel, null)
                .show();
    }

    private void addApp(final AppInfo app) {
        new AppStoreService().addApp(app.getApp_id(), identity.getNetwork_id(), new ApiCallback(this, true,
                getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                // insertAppInfos takes a list, so the single added app is wrapped in one.
                List<AppInfo> added = new ArrayList<AppInfo>();
                added.add(app);
                DBStoreHelper.getInstance(AppsAddActivity.this).insertAppInfos(added);
                // This is the same instance confirmAdd took from apps, so it is found and removed.
                // showApps then shows the empty view if it was the last app.
                apps.remove(app);
                showApps();
                AppCenterManager.OnAppAddListener listener = MXUIEngine.getInstance().getAppCenterManager().getOnAppAddListener();
                // A registered listener takes precedence; the broadcast is sent only when there is
                // none.
                if (listener != null) {
                    listener.onAdd(app);
                } else {
                    Intent refresh = new Intent("com.welbefen.appstore.refresh");
                    refresh.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
                    // Only receivers holding the kit's signature permission get this broadcast.
                    // They read the boolean extra under the key exactly as written above.
                    sendBroadcast(refresh, MXKit.getInstance().getAppSignaturePermission());
                }
                AppUtils.showToast(AppsAddActivity.this, getString(R.string.mx_kit_apps_add_done, app.getName()), Toast.LENGTH_SHORT);
            }

            @Override
            public void failure(MXError error) {
                AppUtils.showToast(AppsAddActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }
}

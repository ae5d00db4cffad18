/*
 * Shows the groups the circle manager reports as joined and lets the user pick one. onCreate
 * copies the joined-group map's values into a list and builds a matching list of display names, so
 * a tapped row's position indexes straight back into the group list. A pick goes through switchTo,
 * which remembers the group for the current identity when there is one, tells the circle manager
 * to switch, and closes the screen.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the work-circle groups the current identity has joined; tapping one makes it the circle's
 * group (remembered as the selected group) and closes the list.
 */
public class GroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_group_list);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kc_group_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Copied once into a list so the row order stays fixed for this screen; the order follows
        // the map's values, and the same list serves both the adapter and the click handler.
        final List<MXCircleGroup> groups = new ArrayList<MXCircleGroup>(
                MXUIEngine.getInstance().getCircleManager().getJoinedGroup().values());
        List<String> names = new ArrayList<String>();
        for (MXCircleGroup group : groups) {
            // A group without a name shows its id instead, e.g. id 42 with a null name is listed
            // as "42".
            names.add(group.getName() == null ? String.valueOf(group.getGroupId()) : group.getName());
        }
        ListView list = (ListView) findViewById(R.id.mx_group_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because names was filled in the same order as groups, so row n is
                // groups.get(n).
                switchTo(groups.get(position).getGroupId());
            }
        });
        // The empty-state view shows only when no joined groups came back.
        findViewById(R.id.mx_group_empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Saving the selection needs a logged-in user with a current identity; without one the
     * preference is skipped, but the switch and finish still happen.
     */
    private void switchTo(int groupId) {
        UserAccount user = DataCache.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            PreferenceDatabase.getInstance(this).setSelectedGroup(user.getCurrentIdentity().getId(), groupId);
        }
        MXUIEngine.getInstance().getCircleManager().switchToGroup(groupId);
        finish();
    }
}

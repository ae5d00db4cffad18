/*
 * Exercises the reminder screen: the list of opportunities about to be released, with its library
 * and release-type filters, and the appointments tab. Each filter is a popup list whose row click
 * reloads the release list, so the tests poll the adapter until the expected rows appear. rows
 * reads the adapter's BaseOppInfo items, skipping any others, and ids and allIn work on that list.
 * An appointment row opens the detail screen, whose intent must carry that row's opportunity.
 */
package com.dortefen.crm.qudao.logic.crm.remind.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.AppointmentOpportunitiy;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.BaseOppInfo;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The reminders of opportunities about to be released and of appointments. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobTest {

    @Test
    public void releaseListFiltersByLibraryAndAppointmentsOpenTheirDetail() throws Exception {
        CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        home.findViewById(R.id.client_remind_btn).performClick();
        final Remind4ClientActivity remind = Robolectric.buildActivity(Remind4ClientActivity.class,
                SignIn.started(home, Remind4ClientActivity.class)).setup().get();
        final ListView released = (ListView) remind.findViewById(R.id.wuba_remind_release_listview);
        // The list loads asynchronously; at least two rows must be there before the filter is
        // tried.
        StandIns.waitFor(() -> rows(released).size() >= 2, 20000);

        // Library filter: temp library only.
        remind.findViewById(R.id.wuba_remind_release_library_type_rbtn).performClick();
        // The filter button opens a popup window; its content holds the list of filter choices.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.nearby_opp_search_poi_filter_listview)).performItemClick(null, 1, 1);
        // allIn is true on an empty list, so the wait also requires at least one row to avoid
        // passing on an empty result.
        StandIns.waitFor(() -> !rows(released).isEmpty() && allIn(rows(released), "临时库"), 20000);

        // The appointments tab lists the user's appointments, soonest first; a row opens its detail.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) remind.findViewById(R.id.wuba_remind_title_tab_ly)).getChildAt(0);
        // The tab strip sits inside the title layout; its second child is the appointments tab.
        tabs.getChildAt(1).performClick();
        final ListView booked = (ListView) remind.findViewById(R.id.wuba_remind_reserve_listview);
        StandIns.waitFor(() -> rows(booked).size() >= 2, 20000);
        List<BaseOppInfo> appointments = rows(booked);
        // Compares the appointment times of the first two rows with compareTo, which requires the
        // list to be soonest first.
        assertTrue(((AppointmentOpportunitiy) appointments.get(0)).appointmentTime
                .compareTo(((AppointmentOpportunitiy) appointments.get(1)).appointmentTime) <= 0);
        // Position 1 is expected to be the first appointment row, which the assertion below checks
        // through the started intent.
        booked.performItemClick(null, 1, 1);
        Intent detail = SignIn.started(remind, OppDetailAcrivity.class);
        // The detail intent carries the BaseInfo as a serializable extra, and its id must be the
        // tapped row's opportunity.
        assertEquals(appointments.get(0).getOpportunityId(),
                ((BaseInfo) detail.getSerializableExtra("action_opp_base_info")).id);
    }

    @Test
    public void theReleaseTypeFilterSeparatesSystemAssignedFromBoundOpportunities() throws Exception {
        CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        home.findViewById(R.id.client_remind_btn).performClick();
        final Remind4ClientActivity remind = Robolectric.buildActivity(Remind4ClientActivity.class,
                SignIn.started(home, Remind4ClientActivity.class)).setup().get();
        final ListView released = (ListView) remind.findViewById(R.id.wuba_remind_release_listview);
        // Both opportunities are listed under the default filter before any release type is
        // picked.
        StandIns.waitFor(() -> ids(released).contains("3001") && ids(released).contains("3003"), 20000);

        // 3003 was assigned by the system and not followed up in time, 3001 was bound by the user.
        pickReleaseType(remind, 2);
        StandIns.waitFor(() -> ids(released).contains("3003") && !ids(released).contains("3001"), 20000);
        pickReleaseType(remind, 1);
        StandIns.waitFor(() -> ids(released).contains("3001") && !ids(released).contains("3003"), 20000);
    }

    /** Opens the release-type filter and picks a row (0 all, 1 protection over, 2 system assigned). */
    private static void pickReleaseType(Remind4ClientActivity remind, int row) {
        // The release-type button opens a popup whose list shares its id with the library filter's
        // list.
        remind.findViewById(R.id.wuba_remind_release_type_rbtn).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.nearby_opp_search_poi_filter_listview)).performItemClick(null, row, row);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        for (BaseOppInfo o : rows(list)) {
            ids.add(o.getOpportunityId());
        }
        return ids;
    }

    private static List<BaseOppInfo> rows(ListView list) {
        List<BaseOppInfo> rows = new ArrayList<BaseOppInfo>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list rather than failing, so waits can poll before the
        // list is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BaseOppInfo) {
                rows.add((BaseOppInfo) adapter.getItem(i));
            }
        }
        return rows;
    }

    private static boolean allIn(List<BaseOppInfo> rows, String library) {
        // Returns false at the first row whose library type differs; an empty list passes.
        for (BaseOppInfo o : rows) {
            if (!library.equals(o.getLibraryType())) {
                return false;
            }
        }
        return true;
    }
}

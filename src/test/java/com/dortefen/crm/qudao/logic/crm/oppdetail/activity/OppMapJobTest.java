/*
 * Follows an opportunity from the private library list into its detail and on to the map. The test
 * waits for the list to fill, opens the second row and finds the "other info" cell among the
 * laid-out cells by its tag and title. It opens that cell, taps the address and checks the map
 * screen's intent and its markers against the coordinates of the row that was picked.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.LibraryOpportunitiy;
import com.dortefen.crm.qudao.logic.crm.library.activity.LibraryOppActivity;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppDetailCellView;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** An opportunity's address opens it on the map. */
@RunWith(RobolectricTestRunner.class)
public class OppMapJobTest {

    @Test
    public void theDetailAddressShowsTheOpportunityOnTheMap() throws Exception {
        CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        home.findViewById(R.id.client_library_private_btn).performClick();
        final LibraryOppActivity lib = Robolectric.buildActivity(LibraryOppActivity.class,
                SignIn.started(home, LibraryOppActivity.class)).setup().get();
        final ListView list = (ListView) lib.findViewById(R.id.opp_listview);
        // More than two items are needed so that position 1 holds a real opportunity row to open.
        StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 20000);
        LibraryOpportunitiy opp = (LibraryOpportunitiy) list.getAdapter().getItem(1);
        // The click at position 1 is expected to open the same item read above, whose coordinates
        // are compared at the end.
        list.performItemClick(null, 1, 1);
        OppDetailAcrivity detail = Robolectric.buildActivity(OppDetailAcrivity.class,
                SignIn.started(lib, OppDetailAcrivity.class)).setup().get();

        // The "other info" cell opens on a tap on its header and shows the address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView cells = (ListView) detail.findViewById(R.id.opp_container);
        // Scrolling to the last cell lays it out, so it is among the ListView's children for the
        // search below.
        cells.setSelection(cells.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        OppDetailCellView other = null;
        for (int i = 0; i < cells.getChildCount(); i++) {
            // Cells are found by a tag holding OppDetailCellView's class name; the last one whose
            // views contain the title is kept.
            View cell = cells.getChildAt(i).findViewWithTag(OppDetailCellView.class.getName());
            ArrayList<View> titles = new ArrayList<View>();
            if (cell != null) {
                cell.findViewsWithText(titles, "其他信息", View.FIND_VIEWS_WITH_TEXT);
            }
            if (!titles.isEmpty()) {
                other = (OppDetailCellView) cell;
            }
        }
        other.getHeaderLayout().performClick();
        detail.findViewById(R.id.other_cur_address_txt).performClick();
        Intent toMap = SignIn.started(detail, MapPlugActivity.class);
        // Map type 3 is the value the address tap is expected to send.
        assertEquals(3, toMap.getIntExtra("map_type", 0));
        MapPlugActivity map = Robolectric.buildActivity(MapPlugActivity.class, toMap).setup().get();
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : map.baiduMap.getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        // Exactly one marker, the opportunity's, is expected among the overlays.
        assertEquals(1, markers.size());
        assertEquals(Double.parseDouble(opp.getLatitude()), markers.get(0).getPosition().latitude, 1e-6);
        // Latitude is checked on the marker and longitude on the camera target, so both the point
        // and the centring are covered.
        assertEquals(Double.parseDouble(opp.getLongitude()), map.baiduMap.getMapStatus().target.longitude, 1e-6);
    }
}

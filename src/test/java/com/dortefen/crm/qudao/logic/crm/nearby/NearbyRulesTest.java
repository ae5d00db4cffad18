/*
 * Tests cover the rules under the nearby screens: the ten-category limit, CRM results shown on the
 * map, a location change handed back on exit, and how OppMapController redraws and restores marker
 * icons. Screens are chained with NearbyJobsTest's static helpers. There is no @Before here, so
 * tests that open screens sign in themselves, while the last two build only a bare MapView and
 * controller.
 */
package com.dortefen.crm.qudao.logic.crm.nearby;

import static com.dortefen.crm.qudao.logic.crm.nearby.NearbyJobsTest.card;
import static com.dortefen.crm.qudao.logic.crm.nearby.NearbyJobsTest.cell;
import static com.dortefen.crm.qudao.logic.crm.nearby.NearbyJobsTest.count;
import static com.dortefen.crm.qudao.logic.crm.nearby.NearbyJobsTest.fromNearbyMap;
import static com.dortefen.crm.qudao.logic.crm.nearby.NearbyJobsTest.markers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.IndustryListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.SearchResultActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.ShowPoiMapActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.map.OppMapController;
import com.dortefen.crm.qudao.logic.crm.nearby.view.MapPoiDetailView;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Rules and branches the nearby opportunity screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class NearbyRulesTest {

    /** "My categories" holds at most ten: the add tile then refuses with a notice instead of the dialog. */
    @Test
    public void atMostTenCategories() throws Exception {
        // Uses an account whose category grid starts with the add tile alone at position 0.
        SignIn.as("lisi", "123456");
        IndustryListActivity keywords = Robolectric.buildActivity(IndustryListActivity.class,
                fromNearbyMap(R.id.nearby_opp_tab_search_btn)).setup().get();
        final GridView mine = (GridView) keywords.findViewById(R.id.nearby_opp_industry_list_my_customize_gv);
        StandIns.waitFor(() -> cell(mine, 0) != null, 10000);
        // Each pass clicks the add tile at i-1 and waits for i+1 tiles, meaning i categories plus
        // the tile. For example, when i is 10 it clicks cell 9 and waits for cell 10.
        for (int i = 1; i <= 10; i++) {
            final int tiles = i + 1;
            cell(mine, i - 1).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.key_word_edit)).setText("分类" + i);
            add.findViewById(R.id.key_word_enter_btn).performClick();
            StandIns.waitFor(() -> cell(mine, tiles - 1) != null, 10000);
        }
        // Remembers the last add dialog so the eleventh click can be shown to open none.
        Dialog shown = ShadowDialog.getLatestDialog();
        // With ten categories the add tile sits at position 10.
        cell(mine, 10).performClick();
        assertEquals("最多只能创建10个分类", ShadowToast.getTextOfLatestToast());
        // The latest dialog must still be the old, closed one, which proves the limit replaces the
        // dialog rather than following it.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertFalse(shown.isShowing());
    }

    /** From the nearby map's list, system opportunities go on the map as CRM items whose card opens the CRM detail. */
    @Test
    public void systemResultsOnAMapOpenTheCrmDetail() throws Exception {
        SignIn.as("zhangsan", "123456");
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                fromNearbyMap(R.id.nearby_opp_list_btn)).setup().get();
        ListView list = (ListView) results.findViewById(R.id.nearby_opp_search_result_poi_listview);
        // The list is read straight after setup() with no wait, so results from the list button
        // are expected to be bound already.
        int found = count(list);
        assertTrue(found > 2);
        results.findViewById(R.id.nearby_opp_search_result_to_map_btn).performClick();
        Intent toMap = shadowOf(results).getNextStartedActivity();
        // The extra tells the map screen to draw CRM items, which later open OppCRMDetailAcrivity
        // instead of the Baidu detail.
        assertEquals("action_show_crm_opp", toMap.getStringExtra("action_show_opp_type"));

        final ShowPoiMapActivity mapScreen = Robolectric.buildActivity(ShowPoiMapActivity.class, toMap).setup().get();
        BaiduMap map = ((MapView) mapScreen.findViewById(R.id.show_poi_map)).getMap();
        // Each listed result must become exactly one marker.
        assertEquals(found, markers(map).size());
        map.performMarkerClick(markers(map).get(2));
        final ViewGroup pager = (ViewGroup) mapScreen.findViewById(R.id.show_poi_map_viewpager);
        StandIns.waitFor(() -> card(pager, "3.") != null, 5000);
        MapPoiDetailView card = card(pager, "3.");
        card.findViewById(R.id.nearby_opp_poi_detail_btn).performClick();
        StandIns.waitFor(() -> shadowOf(mapScreen).peekNextStartedActivity() != null, 10000);
        Intent detail = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(OppCRMDetailAcrivity.class.getName(), detail.getComponent().getClassName());
        String title = ((TextView) card.findViewById(R.id.nearby_opp_poi_name_tv)).getText().toString();
        assertEquals(title.substring(2), ((BaseInfo) detail.getSerializableExtra("action_opp_base_info")).getCustomerName());
    }

    /** Back from the results after a move hands on the new place's address along with its position. */
    @Test
    public void backFromResultsAfterAMoveHandsOnTheNewAddress() throws Exception {
        SignIn.as("zhangsan", "123456");
        ActivityController<SearchResultActivity> results = Robolectric.buildActivity(SearchResultActivity.class,
                fromNearbyMap(R.id.nearby_opp_list_btn)).setup();
        results.pause();
        // The new position is set through these properties while the screen is paused, so the
        // resume sees a moved location.
        System.setProperty("baidu.location.lat", "39.98321");
        System.setProperty("baidu.location.lng", "116.32168");
        try {
            results.resume();
            // Runs queued main-thread work before back is pressed, so the resumed screen's updates
            // have happened.
            shadowOf(Looper.getMainLooper()).idle();
            // Back goes through onKeyDown, which starts an activity carrying a LocationObject with
            // the new latitude and address.
            results.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            LocationObject here = shadowOf(results.get()).getNextStartedActivity().getParcelableExtra("action_data_location");
            assertEquals("39.98321", here.getLatitude());
            assertEquals("北京市海淀区中关村大街27号", here.getAddress());
        } finally {
            // Clearing the properties and restarting LocationManager keeps the moved position from
            // reaching later tests.
            System.clearProperty("baidu.location.lat");
            System.clearProperty("baidu.location.lng");
            LocationManager.getInstance().stop();
            LocationManager.getInstance().start();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A second search's library markers take the place of the first's, and a tapped one is the one highlighted. */
    @Test
    public void aSecondSearchRedrawsTheLibraryMarkers() throws Exception {
        // A bare map with no activity, so the controller alone owns its overlays.
        BaiduMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        OppMapController controller = new OppMapController(RuntimeEnvironment.getApplication(), map);
        controller.setOpps(1, Arrays.asList(opp("公海", "39.915"), opp("公海", "39.925")));
        // Calling showOverlays twice must replace the first set of markers rather than add to it,
        // which leaves two markers.
        controller.showOverlays();
        controller.showOverlays();
        assertEquals(2, markers(map).size());
        map.performMarkerClick(markers(map).get(1));
        // The tapped marker, read through the controller's markers list, must carry the
        // highlighted icon.
        assertEquals(R.drawable.wuba_mis_dingwei_lan1, controller.markers.get(1).getIcon().getResourceId());
    }

    /** A library marker left for another gets back the icon it was drawn with. */
    @Test
    public void aLibraryMarkerLeftForAnotherGetsItsIconBack() throws Exception {
        BaiduMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        OppMapController controller = new OppMapController(RuntimeEnvironment.getApplication(), map);
        // A 私有库 marker next to a 公海 marker, so the two may be drawn with different icons.
        controller.setOpps(1, Arrays.asList(opp("私有库", "39.915"), opp("公海", "39.925")));
        controller.showOverlays();
        // The first marker's icon is recorded before selection, to compare against after it loses
        // the highlight.
        int drawn = controller.markers.get(0).getIcon().getResourceId();
        controller.selectOpp(0);
        // Selecting marker 0 and then tapping marker 1 must return marker 0 to the icon it was
        // drawn with, not to another library's icon.
        map.performMarkerClick(controller.markers.get(1));
        assertEquals(drawn, controller.markers.get(0).getIcon().getResourceId());
    }

    /**
     * Builds an opportunity with only a library name and position. The longitude is fixed, so
     * markers differ only by latitude.
     */
    static OppDetails opp(String library, String lat) {
        OppDetails opp = new OppDetails();
        opp.setLibraryTypeName(library);
        opp.setLatitude(lat);
        opp.setLongitude("116.404");
        return opp;
    }
}

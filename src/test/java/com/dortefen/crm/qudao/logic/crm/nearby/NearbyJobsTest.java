/*
 * Robolectric tests drive the nearby-opportunity screens from one end to the other. Each test
 * builds an activity, waits on StandIns.waitFor for rows, markers or grid cells that load
 * asynchronously, clicks views, and then reads the Intent that the shadow activity recorded so it
 * can build the next screen. Screens are chained by hand: hotWordSearch and fromNearbyMap return
 * the Intent that a real tap would start, and callers pass it to Robolectric.buildActivity. The
 * lookup helpers at the bottom return null or -1 until views are bound and laid out, which lets
 * them sit inside wait conditions.
 */
package com.dortefen.crm.qudao.logic.crm.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.IndustryListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.NearbyOppActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppBaiduDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.SearchResultActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.ShowPoiMapActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.ShowSinglePoiActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetailBean;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.view.MapPoiDetailView;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppBindDialogActivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Nearby opportunities around the user's position (Baidu location stand-in, CRM stand-in). */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    /**
     * Runs before each test, so every screen in this class opens for the same signed-in account.
     */
    @Before
    public void signIn() throws Exception {
        SignIn.as("zhangsan", "123456");
    }

    /** The map shows the opportunities within 5 km; a marker brings up its card; the card opens the detail. */
    @Test
    public void nearbyMapShowsOpportunitiesAndOpensADetail() throws Exception {
        // setup() takes the activity through create, start and resume, so its layout and map exist
        // when get() returns.
        final NearbyOppActivity nearby = Robolectric.buildActivity(NearbyOppActivity.class).setup().get();
        final BaiduMap map = ((MapView) nearby.findViewById(R.id.nearby_opp_map)).getMap();
        // Markers arrive after an asynchronous load. Waiting for more than two also guarantees
        // that the index 1 used below exists.
        StandIns.waitFor(() -> markers(map).size() > 2, 10000);

        final View pager = nearby.findViewById(R.id.nearby_opp_viewpager);
        // A click on empty map ground hides the card pager. Asserting GONE first proves that the
        // VISIBLE state afterwards comes from the marker click.
        map.performMapClick(new LatLng(39.92, 116.41));
        assertEquals(View.GONE, pager.getVisibility());
        Marker marker = markers(map).get(1);
        map.performMarkerClick(marker);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Cards are titled with an "n." prefix, and markers(map).get(1) is the second marker, so
        // its card title starts with "2.".
        StandIns.waitFor(() -> card((ViewGroup) pager, "2.") != null, 5000);
        MapPoiDetailView card = card((ViewGroup) pager, "2.");
        card.findViewById(R.id.nearby_opp_poi_detail_btn).performClick();

        // The detail button may start the activity only after further work.
        // peekNextStartedActivity checks without consuming, and getNextStartedActivity then takes
        // the intent.
        StandIns.waitFor(() -> shadowOf(nearby).peekNextStartedActivity() != null, 10000);
        Intent detail = shadowOf(nearby).getNextStartedActivity();
        assertEquals(OppCRMDetailAcrivity.class.getName(), detail.getComponent().getClassName());
        BaseInfo info = (BaseInfo) detail.getSerializableExtra("action_opp_base_info");
        String title = ((TextView) card.findViewById(R.id.nearby_opp_poi_name_tv)).getText().toString();
        // substring(2) removes the two-character prefix (for example, "2.Name" becomes "Name"),
        // leaving the bare name carried in the BaseInfo extra.
        assertEquals(title.substring(2), info.getCustomerName());
    }

    /** Hot words, my categories (an empty name refused, add, delete), and an industry from the full list. */
    @Test
    public void pickingHotWordsCategoriesAndIndustries() throws Exception {
        // The key-word screen is not started by Robolectric. Instead, the Intent that the map's
        // tab search button starts is captured and handed to buildActivity.
        Intent toKeywords = fromNearbyMap(R.id.nearby_opp_tab_search_btn);
        final IndustryListActivity keywords = Robolectric.buildActivity(IndustryListActivity.class, toKeywords).setup().get();
        final GridView hot = (GridView) keywords.findViewById(R.id.nearby_opp_industry_list_industry_gv);
        final GridView mine = (GridView) keywords.findViewById(R.id.nearby_opp_industry_list_my_customize_gv);
        // Waits for a sixth hot-word cell and a third cell in my categories. cell() stays null
        // until both the child view and its adapter row exist.
        StandIns.waitFor(() -> cell(hot, 5) != null && cell(mine, 2) != null, 10000);
        assertEquals("鲜花礼品", name(mine, 1));

        // My categories holds two entries at positions 0 and 1, so position 2 is the add tile. Its
        // dialog is read back through ShadowDialog.
        cell(mine, 2).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Confirming with an empty field must only raise a toast and add nothing.
        add.findViewById(R.id.key_word_enter_btn).performClick();
        assertEquals("关键字为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.key_word_edit)).setText("宠物用品");
        add.findViewById(R.id.key_word_enter_btn).performClick();
        // The new category takes position 2 and the add tile moves to 3, so both conditions are
        // needed to know the grid has been redrawn.
        StandIns.waitFor(() -> cell(mine, 3) != null && "宠物用品".equals(name(mine, 2)), 10000);

        // A long press puts the grid into delete mode. The last cell's label changes, and that
        // label is what the wait checks.
        cell(mine, 0).performLongClick();
        StandIns.waitFor(() -> "完成".equals(name(mine, 3)), 5000);
        ((View) cell(mine, 0).getParent()).findViewById(R.id.key_word_delete_btn).performClick();
        // Trace of the delete: [first, 鲜花礼品, 宠物用品, end] becomes [鲜花礼品, 宠物用品, end]. Position 3
        // vanishes and the old position 1 moves to 0.
        StandIns.waitFor(() -> cell(mine, 3) == null && "鲜花礼品".equals(name(mine, 0)), 10000);

        // The name is read before the click so it can be compared with the KeyWordObject parcelled
        // into the started intent.
        String word = name(hot, 0);
        cell(hot, 0).performClick();
        KeyWordObject picked = shadowOf(keywords).getNextStartedActivity()
                .getParcelableExtra("action_data_key_word");
        assertEquals(word, picked.getKeyWord());

        // A second instance is built from the same captured intent, so the industry path starts on
        // a fresh screen.
        final IndustryListActivity again = Robolectric.buildActivity(IndustryListActivity.class, toKeywords).setup().get();
        final GridView hotAgain = (GridView) again.findViewById(R.id.nearby_opp_industry_list_industry_gv);
        StandIns.waitFor(() -> cell(hotAgain, 5) != null, 10000);
        // Unlike positions 0 to 4, the sixth hot-word cell does not start a search here. It fills
        // the industry ListView, which must reach eight entries.
        cell(hotAgain, 5).performClick();
        final ListView industries = (ListView) again.findViewById(R.id.industry_lv);
        // Checks the child count as well as the adapter count, because getChildAt(0) below needs a
        // row view that has actually been laid out.
        StandIns.waitFor(() -> industries.getAdapter() != null
                && industries.getAdapter().getCount() == 8 && industries.getChildCount() > 0, 10000);
        String industry = ((TextView) industries.getChildAt(0).findViewById(R.id.title)).getText().toString();
        // performItemClick with the real row view fires the list's OnItemClickListener the same
        // way a tap would.
        industries.performItemClick(industries.getChildAt(0), 0, 0);
        Intent toResults = shadowOf(again).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), toResults.getComponent().getClassName());
        assertEquals(industry, ((KeyWordObject) toResults.getParcelableExtra("action_data_key_word")).getKeyWord());
    }

    /** Results for a hot word (Baidu range) with distance; distance filter; a trade area; range and category filters; a claim. */
    @Test
    public void searchResultsFilterCreateATradeAreaAndClaim() throws Exception {
        // The results screen is opened with exactly the intent the key-word screen sends for this
        // hot word.
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                hotWordSearch("火锅")).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.nearby_opp_search_result_poi_listview);
        // Four results are expected within the default range. A laid-out child is also required so
        // that text() can read row 0.
        StandIns.waitFor(() -> count(list) == 4 && list.getChildCount() > 0, 10000);
        assertTrue(text(list, 0, R.id.nearby_opp_search_map_poi_distance_tv).length() > 0);

        // The left layout opens the distance drop-down, and pick() selects an entry by its
        // FilterModel value.
        results.findViewById(R.id.nearby_opp_search_result_left_layout).performClick();
        pick("附近1000米");
        StandIns.waitFor(() -> count(list) == 1 && list.getChildCount() == 1, 10000);
        assertEquals("海底捞火锅(王府井店)", text(list, 0, R.id.nearby_opp_search_map_poi_name_tv));

        // The trade-area dialog reuses the key-word dialog's ids and refuses an empty name with
        // its own toast.
        results.findViewById(R.id.nearby_opp_search_result_circle_btn).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        area.findViewById(R.id.key_word_enter_btn).performClick();
        assertEquals("商圈名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) area.findViewById(R.id.key_word_edit)).setText("王府井火锅圈");
        area.findViewById(R.id.key_word_enter_btn).performClick();
        // Success shows up as a different dialog becoming the latest one and showing, rather than
        // as a toast.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != area && ShadowDialog.getLatestDialog().isShowing(), 10000);

        results.findViewById(R.id.nearby_opp_search_result_left_layout).performClick();
        // Widening back to 5000 restores the four results before the other two filters are tried.
        pick("附近5000米");
        StandIns.waitFor(() -> count(list) == 4, 10000);
        results.findViewById(R.id.nearby_opp_search_result_right_layout).performClick();
        // The right drop-down's "全部" entry raises the count from four to five, so it widens what
        // the distance filter alone returns.
        pick("全部");
        StandIns.waitFor(() -> count(list) == 5, 10000);
        // The middle drop-down filters by category. One row remains, and its library label starts
        // with "公海".
        results.findViewById(R.id.nearby_opp_search_result_mid_layout).performClick();
        pick("丽人美发");
        StandIns.waitFor(() -> count(list) == 1 && list.getChildCount() == 1, 10000);
        assertTrue(text(list, 0, R.id.nearby_opp_search_crm_opp_library_tv).startsWith("公海"));

        // The binding layout starts the bind screen for a result. getNextStartedActivityForResult
        // keeps the request so the answer can be fed back.
        list.getChildAt(0).findViewById(R.id.nearby_opp_search_crm_opp_binding_layout).performClick();
        ShadowActivity.IntentForResult toBind = shadowOf(results).getNextStartedActivityForResult();
        OppBindDialogActivity bind = Robolectric.buildActivity(OppBindDialogActivity.class, toBind.intent).setup().get();
        bind.findViewById(R.id.temp_btn).performClick();
        // receiveResult hands the bind screen's result intent to the results activity as
        // RESULT_OK, just as the framework would after the bind screen finishes.
        shadowOf(results).receiveResult(toBind.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        // After the claim, the same single row must be redrawn with a library label starting with
        // "临时库".
        StandIns.waitFor(() -> count(list) == 1 && text(list, 0, R.id.nearby_opp_search_crm_opp_library_tv).startsWith("临时库"), 10000);
    }

    /** The server's timeout code -109002 for a search offers the reload button, as a timeout does. */
    @Test
    public void searchAnsweredWithTheTimeoutCodeOffersAReload() throws Exception {
        // Waits for the first load, so the failure below arrives on a screen that already shows
        // results.
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                hotWordSearch("火锅")).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.nearby_opp_search_result_poi_listview);
        StandIns.waitFor(() -> count(list) == 4, 10000);
        ((NearByCallback) results.getSupportFragmentManager().findFragmentById(R.id.search_result_frame_layout))
                .onFail(NearByInterfaceType.ACTION_SEARCH_NEAR_OPPORTUNITY, NearByErrorCode.ERROR_NO_OTHER,
                        new BusinessError("{\"res_code\":\"-109002\",\"res_message\":\"请求超时\"}"), "请求超时", "");
        assertEquals(View.VISIBLE, results.findViewById(R.id.nearby_opp_search_result_load_timeout).getVisibility());
    }

    /** The results on a map (an empty list is refused first); a marker's card opens the POI detail. */
    @Test
    public void resultsOnAMapOpenAPoiDetail() throws Exception {
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                hotWordSearch("火锅")).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.nearby_opp_search_result_poi_listview);
        // This button's text also serves as the result label. The wait below keys on its plain
        // text to detect that the range holds nothing.
        final TextView count = (TextView) results.findViewById(R.id.nearby_opp_search_result_search_btn);
        StandIns.waitFor(() -> count(list) == 4, 10000);
        results.findViewById(R.id.nearby_opp_search_result_left_layout).performClick();
        pick("附近500米");
        StandIns.waitFor(() -> "百度地图搜商机".equals(count.getText().toString()), 10000);
        results.findViewById(R.id.nearby_opp_search_result_to_map_btn).performClick();
        // The map button refuses an empty list with a toast and starts nothing.
        assertEquals("当前列表没有数据哟！", ShadowToast.getTextOfLatestToast());
        results.findViewById(R.id.nearby_opp_search_result_left_layout).performClick();
        pick("附近3000米");
        // Widening to 3000 gives the three results that the map screen must turn into three
        // markers.
        StandIns.waitFor(() -> count(list) == 3, 10000);
        results.findViewById(R.id.nearby_opp_search_result_to_map_btn).performClick();
        Intent toMap = shadowOf(results).getNextStartedActivity();
        assertEquals(ShowPoiMapActivity.class.getName(), toMap.getComponent().getClassName());

        ShowPoiMapActivity mapScreen = Robolectric.buildActivity(ShowPoiMapActivity.class, toMap).setup().get();
        BaiduMap map = ((MapView) mapScreen.findViewById(R.id.show_poi_map)).getMap();
        // No wait is needed: the markers are already drawn when setup() returns.
        assertEquals(3, markers(map).size());
        // Marker index 2 is the third marker, so the card to look for starts with "3.".
        map.performMarkerClick(markers(map).get(2));
        final ViewGroup pager = (ViewGroup) mapScreen.findViewById(R.id.show_poi_map_viewpager);
        StandIns.waitFor(() -> card(pager, "3.") != null, 5000);
        MapPoiDetailView card = card(pager, "3.");
        card.findViewById(R.id.nearby_opp_poi_detail_btn).performClick();
        Intent detail = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(OppBaiduDetailsActivity.class.getName(), detail.getComponent().getClassName());
        String title = ((TextView) card.findViewById(R.id.nearby_opp_poi_name_tv)).getText().toString();
        // The Baidu detail receives an OppDetailBean under "data" and the original word under
        // "hitword", so the hot word survives from the key-word screen through the results and the
        // map.
        assertEquals(title.substring(2), ((OppDetailBean) detail.getSerializableExtra("data")).oppName);
        assertEquals("火锅", detail.getStringExtra("hitword"));
    }

    /** A POI's detail with recommendations; dialing; a recommendation without a phone; its address; creating it. */
    @Test
    public void poiDetailWithRecommendations() throws Exception {
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                hotWordSearch("火锅")).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.nearby_opp_search_result_poi_listview);
        StandIns.waitFor(() -> count(list) == 4 && list.getChildCount() > 0, 10000);
        assertEquals("海底捞火锅(王府井店)", text(list, 0, R.id.nearby_opp_search_map_poi_name_tv));
        // The details layout of row 0 opens the Baidu detail for the first result.
        list.getChildAt(0).findViewById(R.id.nearby_opp_search_map_poi_details_layout).performClick();
        Intent toDetail = shadowOf(results).getNextStartedActivity();

        final OppBaiduDetailsActivity detail = Robolectric.buildActivity(OppBaiduDetailsActivity.class, toDetail).setup().get();
        final ListView recommended = (ListView) detail.findViewById(R.id.nearby_opp_details_poi_recommend_list);
        // The adapter holds one leading item, which the loop below skips by starting at 1, plus
        // three recommendations.
        StandIns.waitFor(() -> count(recommended) == 1 + 3, 10000);
        detail.findViewById(R.id.nearby_opp_details_poi_phone_btn).performClick();
        // Runs queued main-looper work so that the confirmation dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65001007", dial.getDataString());

        // Scans the items after the leading one and clicks the recommendation with this name. A
        // null view is enough for the item listener.
        for (int i = 1; i < count(recommended); i++) {
            if ("呷哺呷哺(崇文门店)".equals(((OppDetailBean) recommended.getAdapter().getItem(i)).oppName)) {
                recommended.performItemClick(null, i, i);
            }
        }
        final TextView name = (TextView) detail.findViewById(R.id.nearby_opp_details_poi_name_tv);
        // The detail screen reloads in place for the chosen recommendation. The wait checks both
        // the new name and that the list again holds four items.
        StandIns.waitFor(() -> "呷哺呷哺(崇文门店)".equals(name.getText().toString()) && count(recommended) == 1 + 3, 10000);
        detail.findViewById(R.id.nearby_opp_details_poi_phone_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This recommendation has no phone, so the phone button shows a message dialog instead of
        // starting a dial.
        assertEquals("无可用电话！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The address opens a single-POI map titled with the current name, and the create button
        // opens OppInputActivity prefilled with the address.
        detail.findViewById(R.id.nearby_opp_details_poi_address_tv).performClick();
        Intent place = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowSinglePoiActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("呷哺呷哺(崇文门店)", place.getStringExtra("title"));
        detail.findViewById(R.id.nearby_opp_details_create_btn).performClick();
        Intent create = shadowOf(detail).getNextStartedActivity();
        assertEquals(OppInputActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("from", false));
        assertEquals("北京市东城区崇文门外大街3号", ((OpportunityBean) create.getSerializableExtra("data")).getAddr());
    }

    /** A Baidu result's detail opens also when no city or product line is stored for the user. */
    @Test
    public void baiduResultDetailOpensWithoutStoredCities() throws Exception {
        // Both stored keys are removed first, so the detail must open without any stored city or
        // product line.
        PrefsUtil.remove("com.dortefen.crm.user.cities");
        PrefsUtil.remove("com.dortefen.crm.product.lines");
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                hotWordSearch("火锅")).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.nearby_opp_search_result_poi_listview);
        StandIns.waitFor(() -> count(list) == 4 && list.getChildCount() > 0, 10000);
        list.getChildAt(0).findViewById(R.id.nearby_opp_search_map_poi_details_layout).performClick();
        Intent toDetail = shadowOf(results).getNextStartedActivity();
        assertEquals(OppBaiduDetailsActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("海底捞火锅(王府井店)", ((OppDetailBean) toDetail.getSerializableExtra("data")).oppName);
    }

    /** The results screen as the key-word screen opens it for a hot word. */
    static Intent hotWordSearch(String word) throws Exception {
        // The key-word screen is reached through the map's search button, not through the tab
        // search button used in the test above.
        final IndustryListActivity keywords = Robolectric.buildActivity(IndustryListActivity.class,
                fromNearbyMap(R.id.nearby_opp_search_btn)).setup().get();
        final GridView hot = (GridView) keywords.findViewById(R.id.nearby_opp_industry_list_industry_gv);
        // Waits for a sixth cell, but only positions 0 to 4 are searched, since the sixth leads to
        // the industry list instead of a search.
        StandIns.waitFor(() -> cell(hot, 5) != null, 10000);
        for (int i = 0; i < 5; i++) {
            if (word.equals(name(hot, i))) {
                cell(hot, i).performClick();
                return shadowOf(keywords).getNextStartedActivity();
            }
        }
        // A word missing from the first five cells fails the calling test at once instead of
        // letting it time out later.
        throw new AssertionError("no hot word " + word);
    }

    /** Picks the entry of the filter drop-down now shown. */
    static void pick(String value) {
        // The drop-down is the latest PopupWindow recorded by the application shadow. Its content
        // is searched depth first for the first ListView.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = find((ViewGroup) popup.getContentView(), ListView.class);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Entries are matched by FilterModel.getValue, and the first match wins.
            if (value.equals(((FilterModel) options.getAdapter().getItem(i)).getValue())) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no filter entry " + value);
    }

    /**
     * Returns -1 while no adapter is set, so that a wait for a count of 0 or more cannot pass
     * before the list is bound.
     */
    static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * row indexes laid-out child views, not adapter positions, so callers first wait for
     * getChildCount to cover it.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) {
                return (T) v;
            }
            T t = v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Opens the nearby map, waits for its opportunities and taps the button; returns the screen it starts. */
    static Intent fromNearbyMap(int button) throws Exception {
        final NearbyOppActivity nearby = Robolectric.buildActivity(NearbyOppActivity.class).setup().get();
        final BaiduMap map = ((MapView) nearby.findViewById(R.id.nearby_opp_map)).getMap();
        // Waits for more than one marker, which shows that the opportunities have loaded, before
        // pressing the button.
        StandIns.waitFor(() -> markers(map).size() > 1, 10000);
        nearby.findViewById(button).performClick();
        // Returns the intent the button started without launching that screen, so each caller
        // builds the screen itself.
        return shadowOf(nearby).getNextStartedActivity();
    }

    /** The tappable part of a key-word grid's cell, once laid out, else null. */
    static View cell(GridView grid, int position) {
        // Returns null both when no child is laid out at the position and when the adapter has no
        // such row. After the delete, for example, a leftover child at position 3 is ignored once
        // the adapter holds only three rows.
        View v = position < grid.getChildCount() ? grid.getChildAt(position) : null;
        return v == null || grid.getAdapter() == null || position >= grid.getAdapter().getCount()
                ? null : v.findViewById(R.id.key_word_name_layout);
    }

    static String name(GridView grid, int position) {
        View v = cell(grid, position);
        // Passes null through, so name() can be compared inside waits before the grid is ready.
        return v == null ? null : ((TextView) v.findViewById(R.id.key_word_name_tv)).getText().toString();
    }

    static List<Marker> markers(BaiduMap map) {
        // Keeps only the Marker overlays, in the order getOverlays returns them. The tests' marker
        // indexes and their "n." cards rely on that order.
        List<Marker> list = new ArrayList<Marker>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    /** The card laid out in the pager whose title starts with the prefix (the screen numbers them "n."), or null. */
    static MapPoiDetailView card(ViewGroup pager, String prefix) {
        // The pager can hold several laid-out cards at once, so a card is chosen by its title
        // prefix and not by its child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v instanceof MapPoiDetailView && ((TextView) v.findViewById(R.id.nearby_opp_poi_name_tv))
                    .getText().toString().startsWith(prefix)) {
                return (MapPoiDetailView) v;
            }
        }
        return null;
    }
}

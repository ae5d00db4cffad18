/*
 * Exercises the opportunity screens reached from the nearby map under Robolectric, signing in with
 * SignIn at the start of each test. nearbyDetail opens the map, clicks markers until the named
 * opportunity's card shows, and returns its detail screen; myOpps and area open the
 * my-opportunities screen and a trade area's list from it. claim, swipeMenu, button and clickText
 * drive the bind choice, swipe menus, dialogs and labelled buttons. Activities built through open
 * are kept in SCREENS and destroyed after each test, and results from child screens are passed
 * back with receiveResult. The claim test claims, follows and then releases the same opportunity,
 * so it ends with that opportunity unclaimed again.
 */
package com.dortefen.crm.qudao.logic.crm.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.MyOppListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.NearbyOppActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppBaiduDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCircleListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.WhatIsOppCircleListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.RecordListAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.TradeAreaAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.RecordDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.TradeAreaBean;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.view.MapPoiDetailView;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.MyBrowseOppFragment;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.AppointOppActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.NewFollowOppActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppBindDialogActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The opportunity detail reached from the nearby map, my nearby opportunities (trade
 * areas, bind and browse histories) and a trade area's opportunity list, against the CRM stand-in
 * and the Baidu stand-ins. The claim test claims and releases back an opportunity no other test
 * uses; the others work on lisi's trade areas and histories seeded in the stand-in
 * (stubs/data/crm/nearby.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MyNearbyJobsTest {

    /** Claim from the nearby detail (a stale second claim refused), then appointment, follow and release. */
    @Test
    public void nearbyDetailClaimsFollowsBooksAndReleases() throws Exception {
        // Two details of the same opportunity are opened before any claim, so the second still
        // offers binding after the first has claimed.
        SignIn.as("zhangsan", "123456");
        OppCRMDetailAcrivity detail = nearbyDetail("建外SOHO花艺工作室");
        OppCRMDetailAcrivity stale = nearbyDetail("建外SOHO花艺工作室");
        // A successful claim closes the detail and shows the bind-success toast.
        claim(detail);
        StandIns.waitFor(detail::isFinishing, 10000);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Claiming again from the second detail is refused with the already-in-temporary-library
        // toast, and that screen stays open.
        claim(stale);
        StandIns.waitFor(() -> "该商机已在您的临时库".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(stale.isFinishing());

        // A fresh detail now reflects the claim, so the bind button is gone.
        OppCRMDetailAcrivity mine = nearbyDetail("建外SOHO花艺工作室");
        assertEquals(View.GONE, mine.findViewById(R.id.bind_btn).getVisibility());
        // The appointment button starts AppointOppActivity with the opportunity's id as a string
        // extra.
        mine.findViewById(R.id.order_btn).performClick();
        Intent order = shadowOf(mine).getNextStartedActivity();
        assertEquals(AppointOppActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("3010", order.getStringExtra("opportunityId"));
        mine.findViewById(R.id.follow_btn).performClick();
        Intent toFollow = shadowOf(mine).getNextStartedActivity();
        NewFollowOppActivity follow = open(NewFollowOppActivity.class, toFollow);
        // The follow form is filled with the completeness picker's current value and two radio
        // choices, then saved through the button labelled 保存.
        follow.findViewById(R.id.follow_opp_complete_degree_layout).performClick();
        follow.findViewById(R.id.wuba_picker_confirm_img).performClick();
        follow.findViewById(R.id.radio11).performClick();
        follow.findViewById(R.id.radio3).performClick();
        clickText(follow.getWindow().getDecorView(), "保存");
        StandIns.waitFor(follow::isFinishing, 10000);
        // Handing the follow result back makes the detail itself finish with RESULT_OK.
        shadowOf(mine).receiveResult(toFollow, shadowOf(follow).getResultCode(), shadowOf(follow).getResultIntent());
        assertTrue(mine.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());

        OppCRMDetailAcrivity again = nearbyDetail("建外SOHO花艺工作室");
        // Release asks for confirmation first; idle lets the dialog show before its positive
        // button is pressed.
        again.findViewById(R.id.release_btn).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(again::isFinishing, 10000);
        assertEquals("释放商机成功", ShadowToast.getTextOfLatestToast());
        // After the release, a fresh detail shows the bind button again, the state the test began
        // with.
        assertEquals(View.VISIBLE, nearbyDetail("建外SOHO花艺工作室").findViewById(R.id.bind_btn).getVisibility());
    }

    /**
     * My nearby opportunities from the nearby map: the help shown the first time (back closes
     * it, not the screen), my trade areas, and my bind and browse histories opening their details.
     */
    @Test
    public void myNearbyOpportunitiesShowTradeAreasAndHistories() throws Exception {
        SignIn.as("lisi", "123456");
        MyOppListActivity mine = myOpps();
        // The help layout starts visible; the back key sent to onKeyDown hides it and leaves the
        // screen open.
        View help = mine.findViewById(R.id.what_is_opp_circle_help_layout);
        assertEquals(View.VISIBLE, help.getVisibility());
        mine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(mine.isFinishing());

        // A trade area's circle opens OppCircleListActivity, with its TradeAreaBean serialized
        // under data.
        assertTrue(tapCircle(mine, "光华路鲜花圈"));
        Intent area = shadowOf(mine).getNextStartedActivity();
        assertEquals(OppCircleListActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("ta102", ((TradeAreaBean) area.getSerializableExtra("data")).id);
        // A null name taps the help circle, which opens WhatIsOppCircleListActivity.
        assertTrue(tapCircle(mine, null));
        assertEquals(WhatIsOppCircleListActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // The record tab loads both histories. The wait needs the bind tab to read its count of 3
        // and the browse tab to show a count of any size.
        mine.findViewById(R.id.my_opp_list_record_rb).performClick();
        final TextView bindTab = (TextView) mine.findViewById(R.id.nearby_my_record_bind_tab);
        final TextView browseTab = (TextView) mine.findViewById(R.id.nearby_my_record_browse_tab);
        StandIns.waitFor(() -> bindTab.getText().toString().equals("绑定记录(3)")
                && browseTab.getText().toString().startsWith("浏览记录("), 10000);
        ListView bound = (ListView) mine.findViewById(R.id.nearby_opp_my_binding_opp_listview);
        // rows reports month headers as "month", so this is three bound opportunities under two
        // month headers.
        assertEquals(Arrays.asList("month", "天津鼓楼琴行", "天津五大道咖啡馆", "month", "西单汽车美容"), rows(bound));
        // tapRow adds one to the index for the list's spacer row.
        tapRow(bound, "天津鼓楼琴行");
        // The detail starts only after the tap's work finishes, so peekNextStartedActivity is
        // polled without taking the intent, and getNextStartedActivity then takes it.
        StandIns.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null, 10000);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(OppCRMDetailAcrivity.class.getName(), detail.getComponent().getClassName());
        // The row's BaseInfo travels as the serialized action_opp_base_info extra.
        assertEquals("3014", ((BaseInfo) detail.getSerializableExtra("action_opp_base_info")).getOpportunityId());

        // Switching to the browse tab shows the second list; a browsed place opens
        // OppBaiduDetailsActivity with its id and hitword extras.
        browseTab.performClick();
        ListView browsed = (ListView) mine.findViewById(R.id.nearby_opp_my_browse_opp_listview);
        assertTrue(rows(browsed).containsAll(Arrays.asList("海底捞火锅(王府井店)", "崇文门烤鸭店", "花样年华鲜花店")));
        tapRow(browsed, "海底捞火锅(王府井店)");
        Intent poi = shadowOf(mine).getNextStartedActivity();
        assertEquals(OppBaiduDetailsActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("bd-p07", poi.getStringExtra("id"));
        assertEquals("火锅", poi.getStringExtra("hitword"));
    }

    /** The server's timeout code -109002 for either history offers the reload button, as a timeout does. */
    @Test
    public void historiesAnsweredWithTheTimeoutCodeOfferAReload() throws Exception {
        SignIn.as("lisi", "123456");
        MyOppListActivity mine = myOpps();
        mine.findViewById(R.id.my_opp_list_record_rb).performClick();
        final TextView bindTab = (TextView) mine.findViewById(R.id.nearby_my_record_bind_tab);
        final TextView browseTab = (TextView) mine.findViewById(R.id.nearby_my_record_browse_tab);
        StandIns.waitFor(() -> bindTab.getText().toString().equals("绑定记录(3)")
                && browseTab.getText().toString().startsWith("浏览记录("), 10000);
        // The error carries res_code -109002 and its message in the JSON body BusinessError is
        // built from.
        BusinessError timeout = new BusinessError("{\"res_code\":\"-109002\",\"res_message\":\"请求超时\"}");
        // Both history lists are child fragments of the fragment tagged MyRecordListFragment. Each
        // gets onFail directly: the browse one with the browse-history type, the other with the
        // bind-history type.
        for (Fragment tab : mine.getSupportFragmentManager().findFragmentByTag("MyRecordListFragment")
                .getChildFragmentManager().getFragments()) {
            ((NearByCallback) tab).onFail(tab instanceof MyBrowseOppFragment ? NearByInterfaceType.ACTION_GET_BROWING_HISTORY_PAGE
                    : NearByInterfaceType.ACTION_GET_BIND_HISTORY_PAGE, NearByErrorCode.ERROR_NO_OTHER, timeout, "请求超时", "");
        }
        // Each fragment then shows its own timeout layout.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nearby_opp_my_browse_opp_load_timeout).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nearby_opp_my_binding_opp_load_timeout).getVisibility());
    }

    /**
     * A system trade area lists its public opportunities, a row opening the detail; a Baidu
     * one: a row added as an opportunity, rows deleted, the last only after a confirmation, which
     * deletes the area too.
     */
    @Test
    public void tradeAreaListsAddsAndDeletesItsOpportunities() throws Exception {
        SignIn.as("lisi", "123456");
        final OppCircleListActivity system = area("静安寺公海商圈");
        final ListView list = (ListView) system.findViewById(R.id.nearby_opp_circle_listview);
        // The wait needs both the item count and three laid-out rows, since rows are read and
        // clicked next.
        StandIns.waitFor(() -> NearbyJobsTest.count(list) == 3 && list.getChildCount() == 3, 10000);
        assertEquals("上海静安寺花店", NearbyJobsTest.text(list, 0, R.id.nearby_opp_circle_opp_name_tv));
        // Row 1 opens OppDetailAcrivity with a BaseInfo whose customer name matches that row's
        // name text.
        list.performItemClick(list.getChildAt(1), 1, 1);
        StandIns.waitFor(() -> shadowOf(system).peekNextStartedActivity() != null, 10000);
        Intent detail = shadowOf(system).getNextStartedActivity();
        assertEquals(OppDetailAcrivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(NearbyJobsTest.text(list, 1, R.id.nearby_opp_circle_opp_name_tv),
                ((BaseInfo) detail.getSerializableExtra("action_opp_base_info")).getCustomerName());

        // This area holds two places. Button 0 of a row's swipe menu adds the place as an
        // opportunity, passing an OpportunityBean with its name and 火锅 as hitword.
        final OppCircleListActivity baidu = area("东单火锅圈");
        final ListView pois = (ListView) baidu.findViewById(R.id.nearby_opp_circle_listview);
        StandIns.waitFor(() -> NearbyJobsTest.count(pois) == 2 && pois.getChildCount() == 2, 10000);
        swipeMenu(pois, 0, 0);
        Intent add = shadowOf(baidu).getNextStartedActivity();
        assertEquals(OppInputActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("小龙坎火锅(东单店)", ((OpportunityBean) add.getSerializableExtra("data")).getCompanyName());
        assertEquals("火锅", add.getStringExtra("hitword"));

        // Button 1 deletes a row straight away while another remains, which leaves the other place
        // in the first position.
        swipeMenu(pois, 0, 1);
        StandIns.waitFor(() -> NearbyJobsTest.count(pois) == 1 && pois.getChildCount() == 1, 10000);
        assertEquals("海底捞火锅(王府井店)", NearbyJobsTest.text(pois, 0, R.id.nearby_opp_circle_opp_name_tv));
        // Deleting the last row asks for confirmation, and cancelling keeps the row.
        swipeMenu(pois, 0, 1);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, NearbyJobsTest.count(pois));
        // Confirming deletes the row and the area as well: the screen finishes and starts the
        // my-opportunities screen.
        swipeMenu(pois, 0, 1);
        button(DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor(baidu::isFinishing, 10000);
        assertEquals(MyOppListActivity.class.getName(),
                shadowOf(baidu).getNextStartedActivity().getComponent().getClassName());
        // A freshly loaded my-opportunities screen no longer shows the area's circle.
        MyOppListActivity mine = myOpps();
        assertFalse(tapCircle(mine, "东单火锅圈"));
    }

    // ---- helpers ----

    /** The nearby map's "my opportunities" screen, its trade areas loaded. */
    static MyOppListActivity myOpps() throws Exception {
        // Opened from the nearby map's my-opportunities button through
        // NearbyJobsTest.fromNearbyMap. The wait needs an adapter, at least one trade area in it,
        // and laid-out rows, since tapCircle reads the rows directly.
        final MyOppListActivity mine = open(MyOppListActivity.class,
                NearbyJobsTest.fromNearbyMap(R.id.nearby_opp_tab_my_opp_btn));
        final ListView circles = (ListView) mine.findViewById(R.id.nearby_my_circle_listview);
        StandIns.waitFor(() -> circles.getAdapter() != null
                && ((TradeAreaAdapter) circles.getAdapter()).getTradeAreaCount() > 0 && circles.getChildCount() > 0, 10000);
        return mine;
    }

    /** Taps the circle of the named trade area (null: the help circle) if it is shown. */
    static boolean tapCircle(MyOppListActivity mine, String name) {
        ListView circles = (ListView) mine.findViewById(R.id.nearby_my_circle_listview);
        // Each row can show two circles, left and right. A row matches when either shown theme has
        // the name, or, for a null name, when its help layout is visible.
        for (int i = 0; i < circles.getChildCount(); i++) {
            View row = circles.getChildAt(i);
            boolean match = name == null ? row.findViewById(R.id.help_layout).getVisibility() == View.VISIBLE
                    : name.equals(shownText(row, R.id.left_theme)) || name.equals(shownText(row, R.id.right_theme));
            if (match) {
                // Only on-screen rows are children, so the adapter position is the first visible
                // position plus the child index; for example, child 2 with position 5 first
                // visible taps position 7.
                int position = circles.getFirstVisiblePosition() + i;
                circles.performItemClick(row, position, position);
                return true;
            }
        }
        // Returns false when no shown row matches, which the last test uses to prove the area was
        // deleted.
        return false;
    }

    /**
     * isShown also checks the view's ancestors, so a theme hidden through its parent returns null
     * and cannot match.
     */
    private static String shownText(View row, int id) {
        View v = row.findViewById(id);
        return v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /** A trade area's opportunity list, opened from its circle on my opportunities screen. */
    static OppCircleListActivity area(String name) throws Exception {
        MyOppListActivity mine = myOpps();
        // Fails naming the area if no circle for it is shown.
        assertTrue("no circle " + name, tapCircle(mine, name));
        return open(OppCircleListActivity.class, shadowOf(mine).getNextStartedActivity());
    }

    /** A history list's rows: "month" for a month header, else the opportunity's name. */
    static List<String> rows(ListView list) {
        // The list carries a header, so the RecordListAdapter is unwrapped from the
        // HeaderViewListAdapter; items of type 1 are month headers.
        RecordListAdapter adapter = (RecordListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            RecordDetails r = (RecordDetails) adapter.getItem(i);
            names.add(r.type == 1 ? "month" : r.getName());
        }
        return names;
    }

    /** Taps a history row by name (the list's first position is its spacer). */
    static void tapRow(ListView list, String name) {
        // Adds one for the spacer at list position 0, so a name at index 1 of rows is tapped at
        // position 2. A name not in the list gives index -1 and so taps the spacer.
        int row = rows(list).indexOf(name) + 1;
        list.performItemClick(null, row, row);
    }

    /** Swipes the row left to show its menu and taps the menu's button at this index. */
    static void swipeMenu(ListView list, int row, int button) {
        ViewGroup item = (ViewGroup) list.getChildAt(row);
        // The swipe starts 10 px in from the list's right edge at the row's middle, then moves
        // left by 100 and then 400 px over 150 ms; on a 400 px list that runs from x 390 to -10.
        float y = item.getTop() + item.getHeight() / 2f, x = list.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        // With the row swiped open, its child 1 holds the menu, whose button at the given index is
        // tapped next.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
        ((ViewGroup) item.getChildAt(1)).getChildAt(button).performClick();
        // Runs the tap's posted work, so a dialog or list change is in place on return.
        idle();
    }

    /**
     * Idles first so the latest dialog is the one the previous tap raised, then again so the
     * button's effects run.
     */
    static void button(int which) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Static so the static helpers can record controllers; the teardown after each test empties
     * it.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();

    /** Screens left open by a test are closed as the system would close them. */
    @After
    public void closeScreens() {
        // Newest first, so a child screen is destroyed before the one that started it.
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            SCREENS.get(i).pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /**
     * Unlike the customer-service version, it neither checks the intent's class nor rejects null;
     * nearbyDetail passes null to start the map by itself.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(c);
        return c.get();
    }

    /**
     * Opens the nearby map (the CRM home's 附近客户), taps markers until the named opportunity's card
     * shows and taps its detail button; returns the detail screen it opens.
     */
    static OppCRMDetailAcrivity nearbyDetail(String name) throws Exception {
        final NearbyOppActivity nearby = open(NearbyOppActivity.class, null);
        final BaiduMap map = ((MapView) nearby.findViewById(R.id.nearby_opp_map)).getMap();
        // The map's markers arrive after loading, and more than two must be present before
        // searching.
        StandIns.waitFor(() -> NearbyJobsTest.markers(map).size() > 2, 10000);
        ViewGroup pager = (ViewGroup) nearby.findViewById(R.id.nearby_opp_viewpager);
        MapPoiDetailView card = null;
        // Clicks markers until one brings up a card whose name ends with the given name; idle lets
        // the pager update before it is searched.
        for (Marker m : NearbyJobsTest.markers(map)) {
            map.performMarkerClick(m);
            idle();
            for (int i = 0; card == null && i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i);
                if (v instanceof MapPoiDetailView && ((TextView) v.findViewById(R.id.nearby_opp_poi_name_tv))
                        .getText().toString().endsWith(name)) {
                    card = (MapPoiDetailView) v;
                }
            }
            if (card != null) {
                break;
            }
        }
        assertNotNull("no card for " + name, card);
        card.findViewById(R.id.nearby_opp_poi_detail_btn).performClick();
        // The detail does not start immediately on the click, so the next started intent is
        // awaited without taking it.
        StandIns.waitFor(() -> shadowOf(nearby).peekNextStartedActivity() != null, 10000);
        OppCRMDetailAcrivity detail = open(OppCRMDetailAcrivity.class, shadowOf(nearby).getNextStartedActivity());
        // the base-info cell is filled 50 ms after the screen is created
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Returned only after the 100 ms advance, so the base-info cell is already filled.
        return detail;
    }

    /** Claims into the temporary library through the bind choice, handing its result back. */
    private static void claim(OppCRMDetailAcrivity detail) {
        // The bind button opens the bind choice, where temp_btn picks the temporary library and
        // must finish that screen at once.
        detail.findViewById(R.id.bind_btn).performClick();
        Intent toChoice = shadowOf(detail).getNextStartedActivity();
        OppBindDialogActivity choice = open(OppBindDialogActivity.class, toChoice);
        choice.findViewById(R.id.temp_btn).performClick();
        assertTrue(choice.isFinishing());
        // The choice's result is handed back to the detail, and idle runs whatever the detail
        // posts in response.
        shadowOf(detail).receiveResult(toChoice, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        idle();
    }

    /** Taps the shown text view with this label. */
    static void clickText(View v, String label) {
        // Fails naming the label if no shown text view carries it.
        View found = find(v, label);
        assertNotNull("no " + label, found);
        found.performClick();
        idle();
    }

    /**
     * Searches depth-first and returns the first shown TextView whose text equals the label.
     * contentEquals compares against the CharSequence, so styled text matches too.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && v.isShown() && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper's tasks that are due now, without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Walks the opportunity library from the CRM home. The private and public buttons start
 * LibraryOppActivity, whose list is reloaded by sorting, by the title popup menu, by pulling up
 * for the next page, by FilterActivity's result, and by a detail screen returning RESULT_OK.
 * Started activities are not launched for real: SignIn.started supplies the requested intent, the
 * test builds the target itself, and it hands results back with receiveResult. The static helpers
 * read rows from the list adapter and find title-bar views by their text, so assertions check data
 * rather than row views.
 */
package com.dortefen.crm.qudao.logic.crm.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.LibraryOpportunitiy;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Browsing the opportunity libraries from the CRM home; a filter that matches nothing. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

    @Test
    public void librariesSortFilterPageAndOpenAnItem() throws Exception {
        CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        home.findViewById(R.id.client_library_private_btn).performClick();
        final LibraryOppActivity lib = Robolectric.buildActivity(LibraryOppActivity.class,
                SignIn.started(home, LibraryOppActivity.class)).setup().get();
        final ListView list = (ListView) lib.findViewById(R.id.opp_listview);
        // At least two rows must load before the title is checked.
        StandIns.waitFor(() -> rows(list).size() >= 2, 20000);
        // The title counts the user's private opportunities (against the library's size).
        StandIns.waitFor(() -> title(lib).matches("私有库\\(" + rows(list).size() + "/[1-9]\\d*\\)"), 20000);

        // Sorting by release time puts the opportunities about to be released first.
        lib.findViewById(R.id.filter_rbtn2).performClick();
        // Only the first row is checked, since it is the one expected to be released soonest.
        StandIns.waitFor(() -> rows(list).get(0).toBeReleased(), 20000);

        // The title menu switches to the temporary and the closed library, then to the public pool.
        pickFromTitleMenu(lib, 1);
        // The non-empty check is needed because allLibrary returns true for an empty list.
        StandIns.waitFor(() -> !rows(list).isEmpty() && allLibrary(rows(list), "临时库"), 20000);
        pickFromTitleMenu(lib, 3);
        StandIns.waitFor(() -> !rows(list).isEmpty() && allLibrary(rows(list), "已成单"), 20000);
        pickFromTitleMenu(lib, 2);
        // The public pool must fill exactly one page of ten rows before paging is tried.
        StandIns.waitFor(() -> rows(list).size() == 10 && allLibrary(rows(list), "公海"), 20000);

        // Pulling up at the end of the list loads the second page.
        list.setSelection(list.getCount() - 1);
        // Idling the main looper lets the selection settle, so the list sits at its end before the
        // drag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pullUp(lib.findViewById(R.id.refresh_lv));
        StandIns.waitFor(() -> rows(list).size() > 10, 20000);
        // HashSet.add returns false for a repeat, so a row loaded on both pages fails the test
        // with its id.
        HashSet<String> ids = new HashSet<String>();
        for (LibraryOpportunitiy o : rows(list)) {
            assertTrue("listed twice: " + o.id, ids.add(o.id));
        }

        // Filter by city: Tianjin (the city tab lists the user's cities, 北京 then 天津).
        clickTitleText(lib, "筛选");
        // Clicking 筛选 only records a request for FilterActivity; the test takes that intent and
        // builds the screen itself.
        Intent toFilter = SignIn.started(lib, FilterActivity.class);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.filter_rbtn2).performClick();
        ((ListView) filter.findViewById(R.id.country_lvcountry)).performItemClick(null, 1, 1);
        clickTitleText(filter, filter.getString(R.string.follow_opp_save));
        // Feeding the filter's result intent back as RESULT_OK is what makes the library reload.
        shadowOf(lib).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // inCity needs every row to have city id "2" and at least one row to exist.
        StandIns.waitFor(() -> inCity(rows(list), "2"), 20000);

        // Opening a row loads its detail and shows it.
        LibraryOpportunitiy first = rows(list).get(0);
        list.performItemClick(null, 1, 1);
        Intent detail = SignIn.started(lib, OppDetailAcrivity.class);
        // The detail intent carries a BaseInfo under "action_opp_base_info", whose id must equal
        // that of the first LibraryOpportunitiy in the adapter.
        assertEquals(first.id, ((BaseInfo) detail.getSerializableExtra("action_opp_base_info")).id);
    }

    @Test
    public void aFilterThatMatchesNothingEmptiesTheListAndSaysSo() throws Exception {
        CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        home.findViewById(R.id.client_library_private_btn).performClick();
        final LibraryOppActivity lib = Robolectric.buildActivity(LibraryOppActivity.class,
                SignIn.started(home, LibraryOppActivity.class)).setup().get();
        final ListView list = (ListView) lib.findViewById(R.id.opp_listview);
        StandIns.waitFor(() -> rows(list).size() >= 2, 20000);

        // Completion 80% (rows under "all": 0%, 20%, 40%, 60%, 80%): none of the user's private ones.
        clickTitleText(lib, "筛选");
        Intent toFilter = SignIn.started(lib, FilterActivity.class);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        ((ListView) filter.findViewById(R.id.country_lvcountry)).performItemClick(null, 5, 5);
        clickTitleText(filter, filter.getString(R.string.follow_opp_save));
        shadowOf(lib).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // With no matches, the old rows must be cleared rather than kept, and the no-data image
        // and toast must both show.
        StandIns.waitFor(() -> rows(list).isEmpty(), 20000);
        assertEquals(View.VISIBLE, lib.findViewById(R.id.search_no_data_img).getVisibility());
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChangedDetailAfterPagingReloadsTheListWithoutDoubles() throws Exception {
        CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        home.findViewById(R.id.client_library_public_btn).performClick();
        final LibraryOppActivity lib = Robolectric.buildActivity(LibraryOppActivity.class,
                SignIn.started(home, LibraryOppActivity.class)).setup().get();
        final ListView list = (ListView) lib.findViewById(R.id.opp_listview);
        // Waits for one full page of ten public rows before pulling up.
        StandIns.waitFor(() -> rows(list).size() == 10, 20000);
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pullUp(lib.findViewById(R.id.refresh_lv));
        StandIns.waitFor(() -> rows(list).size() > 10, 20000);

        // The detail screen of a row comes back with RESULT_OK: the list is asked for again.
        list.performItemClick(null, 1, 1);
        Intent detail = SignIn.started(lib, OppDetailAcrivity.class);
        // The row count is taken before the result is fed back, so any change in count shows that
        // a reload happened.
        final int paged = rows(list).size();
        // RESULT_OK with null data is all it takes to trigger the reload.
        shadowOf(lib).receiveResult(detail, Activity.RESULT_OK, null);
        StandIns.waitFor(() -> rows(list).size() != paged, 20000);
        // The reloaded rows must not repeat an id, so the reload must not append onto the paged
        // rows.
        HashSet<String> ids = new HashSet<String>();
        for (LibraryOpportunitiy o : rows(list)) {
            assertTrue("listed twice: " + o.id, ids.add(o.id));
        }
    }

    /**
     * Collects only LibraryOpportunitiy items and skips other item types; a missing adapter gives
     * an empty list instead of an exception.
     */
    private static List<LibraryOpportunitiy> rows(ListView list) {
        List<LibraryOpportunitiy> rows = new ArrayList<LibraryOpportunitiy>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof LibraryOpportunitiy) {
                rows.add((LibraryOpportunitiy) adapter.getItem(i));
            }
        }
        return rows;
    }

    /**
     * An empty list returns false, so a wait on it cannot pass before any rows arrive.
     */
    private static boolean inCity(List<LibraryOpportunitiy> rows, String cityId) {
        for (LibraryOpportunitiy o : rows) {
            if (!cityId.equals(o.getCityId())) {
                return false;
            }
        }
        return !rows.isEmpty();
    }

    /**
     * Returns true for an empty list; callers that need rows check emptiness themselves.
     */
    private static boolean allLibrary(List<LibraryOpportunitiy> rows, String library) {
        for (LibraryOpportunitiy o : rows) {
            if (!library.equals(o.getLibraryType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first title-bar text containing 私有库, or "" if there is none, so the regex wait
     * keeps failing instead of throwing.
     */
    private static String title(LibraryOppActivity lib) {
        ArrayList<View> found = new ArrayList<View>();
        lib.getTitleBar().findViewsWithText(found, "私有库", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? "" : ((TextView) found.get(0)).getText().toString();
    }

    /**
     * Clicks the first title-bar view whose text contains the given text; get(0) throws
     * IndexOutOfBoundsException when nothing matches.
     */
    private static void clickTitleText(BaseActivity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getTitleBar().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Taps the title (its text and arrow), then the menu row. */
    private static void pickFromTitleMenu(LibraryOppActivity lib, int row) {
        ArrayList<View> title = new ArrayList<View>();
        // Searches for every name in mMenuList, because the title shows whichever library is
        // current.
        for (String name : lib.mMenuList) {
            lib.getTitleBar().findViewsWithText(title, name, View.FIND_VIEWS_WITH_TEXT);
        }
        ((View) title.get(0).getParent()).performClick();
        // The menu is taken from the application's latest popup window; row is the list position
        // clicked in it.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.listView)).performItemClick(null, row, row);
    }

    /**
     * Drags upward from 10 px above the bottom edge at the horizontal centre. It sends 15 moves of
     * 20 px each (dy 20 to 300, at t+dy ms), then lifts at t+400 ms, 300 px higher.
     */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 20; dy <= 300; dy += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 300, 0));
    }
}

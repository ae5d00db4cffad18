/*
 * Drives the opportunity search screen under Robolectric, always reached the way a user reaches
 * it. openSearch signs in, taps the CRM home's search button and builds OppSearchActivity from the
 * intent that tap started. Each test then types into the wrapped EditText and fires the keyboard's
 * search action. Results are read back as LibraryOpportunitiy rows from the ListView's adapter,
 * and toasts from ShadowToast. pullUp supplies the drag gesture that asks for the next page.
 */
package com.dortefen.crm.qudao.logic.crm.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.LibraryOpportunitiy;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.view.widget.bouncyedittext.BouncyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/** Searching opportunities by name, phone, 58 or Ganji user name from the CRM home; no match and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchesByNameAndGanjiUserAndOpensOnlyWhatTheUserMaySee() throws Exception {
        final OppSearchActivity search = openSearch();
        final ListView list = (ListView) search.findViewById(R.id.lv);
        BouncyEditText box = (BouncyEditText) search.findViewById(R.id.search_search_edt);
        // The query goes into the EditText held inside BouncyEditText, since that inner field is
        // the one whose editor action runs the search.
        EditText edit = box.getmEditText();

        // A blank query is refused (searching is the keyboard's search key).
        edit.setText("  ");
        // The toast is checked at once with no wait, so a blank query is turned down before any
        // reply could arrive.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        edit.setText("天津");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The loop below checks every row the adapter holds, not just the two it waited for, so
        // any row whose customer name lacks the query fails the test.
        StandIns.waitFor(() -> list.getAdapter().getCount() >= 2, 20000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((LibraryOpportunitiy) list.getAdapter().getItem(i)).getCustomerName().contains("天津"));
        }

        // By Ganji user name: 国贸鲜花坊 is the user's own, 西单汽车美容 is held by another user.
        search.findViewById(R.id.user_name_ganji_rbtn).performClick();
        edit.setText("gj_");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIns.waitFor(() -> list.getAdapter().getCount() == 2, 20000);
        // Server order is not relied on: own is the index of the row with id 3001, and 1 - own is
        // the other row; if row 0 is 3001, own = 0 and row 1 is the one held by another user.
        int own = "3001".equals(((LibraryOpportunitiy) list.getAdapter().getItem(0)).id) ? 0 : 1;
        // A tap on the other user's row must only show the refusal toast, so the next screen read
        // at 66 can only come from the tap on the user's own row.
        list.performItemClick(null, 1 - own, 1 - own);
        assertEquals("该商机已被他人绑定，不能查看详情", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, own, own);
        // The detail screen gets the tapped opportunity as a serialized BaseInfo under
        // action_opp_base_info, matched here by id.
        Intent detail = SignIn.started(search, OppDetailAcrivity.class);
        assertEquals("3001", ((BaseInfo) detail.getSerializableExtra("action_opp_base_info")).id);
    }

    @Test
    public void aQueryWithoutMatchShowsTheNoDataPictureAndTheServersMessage() throws Exception {
        final OppSearchActivity search = openSearch();
        EditText edit = ((BouncyEditText) search.findViewById(R.id.search_search_edt)).getmEditText();
        edit.setText("没有这家店");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View noData = search.findViewById(R.id.search_no_data_img);
        // The list, if read right after the search action, could be empty simply because no result
        // has come yet; waiting for the no-data image first makes the zero count a real no-match.
        StandIns.waitFor(() -> noData.getVisibility() == View.VISIBLE, 20000);
        assertEquals(0, ((ListView) search.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals("没有找到相关商机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingUpAfterTheLastRowLoadsTheNextPageOfAPhoneSearch() throws Exception {
        final OppSearchActivity search = openSearch();
        // Phone mode must be chosen before the query is typed and the search fired.
        search.findViewById(R.id.phone_rbtn).performClick();
        EditText edit = ((BouncyEditText) search.findViewById(R.id.search_search_edt)).getmEditText();
        edit.setText("1380000");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) search.findViewById(R.id.lv);
        // The test relies on a first page of exactly ten rows; a larger page would never reach
        // this count of 10.
        StandIns.waitFor(() -> list.getAdapter().getCount() == 10, 20000);
        // Selecting the last row (index 9) and idling the main looper scrolls the list to its end,
        // so the pull-up below acts on the bottom of the list.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // The gesture goes to the refresh container around the list, not to the ListView itself.
        pullUp(search.findViewById(R.id.refresh_lv));
        StandIns.waitFor(() -> list.getAdapter().getCount() > 10, 20000);
        HashSet<String> ids = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LibraryOpportunitiy o = (LibraryOpportunitiy) list.getAdapter().getItem(i);
            assertTrue(o.tel.contains("1380000"));
            // HashSet.add returns false for an id already seen, so a next page that repeats rows
            // of the first fails with that id in the message.
            assertTrue("listed twice: " + o.id, ids.add(o.id));
        }
    }

    /**
     * Builds the search activity from the intent the home screen's tap started, so the screen gets
     * the same extras the app passes it.
     */
    private static OppSearchActivity openSearch() throws Exception {
        CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        home.findViewById(R.id.client_search_btn).performClick();
        return Robolectric.buildActivity(OppSearchActivity.class,
                SignIn.started(home, OppSearchActivity.class)).setup().get();
    }

    /**
     * Sends a down 10 px above the view's bottom centre, fifteen moves upward in 20 px steps (dy
     * 20 to 300, at t + dy ms), then an up at t + 400. For a view 800 px high the touch goes from
     * y 790 to 490.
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

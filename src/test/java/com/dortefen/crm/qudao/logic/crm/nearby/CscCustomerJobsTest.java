/*
 * Drives the customer-service customer screens end to end under Robolectric. Each test starts from
 * customerDetail, which opens the app center, taps the customer-service app, clicks markers on the
 * customer map until the company's card shows, and returns its loaded detail screen. Child screens
 * are built from the intents their parent started, after open checks the target class, and results
 * are passed back by hand through receiveResult. Every activity built by open is recorded in the
 * static SCREENS list and destroyed after each test. customerDetail, records and text are
 * package-visible statics that CscRulesTest also imports.
 */
package com.dortefen.crm.qudao.logic.crm.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.CallPhoneDialogActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.CustomerDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.CustomerMapActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.FollowDetailActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.RecordContentEditActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CscCustomerInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.view.CustomerMapDetailView;
import com.dortefen.crm.qudao.logic.crm.nearby.view.FollowRecordItemView;
import com.dortefen.crm.qudao.testing.AppCenterPage;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.view.widget.PickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The customer-service (CSC) customers, reached from the app center's 客服客户 app (a native
 * plugin bundled with the app, listed by the kit stand-in): the customers around the user on a
 * map, a customer's detail with balance, contacts and follow records, calling, and editing and
 * adding follow records, against the CRM stand-in and the Baidu stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetListing.class, qualifiers = "w400dp-h2000dp")
public class CscCustomerJobsTest {

    /** The customers nearby on a map; a card opens the detail: info, balance, contacts, records; calling and copying a number. */
    @Test
    public void nearbyCustomersOpenADetailWithBalanceContactsAndRecords() throws Exception {
        // The detail should show the customer's id, short name and both balances with two
        // decimals, for the company whose card was found on the map.
        CustomerDetailsActivity detail = customerDetail("北京西单汽车美容服务中心");
        assertEquals("c2002", text(detail, R.id.csc_user_id_tv));
        assertEquals("西单汽车美容", text(detail, R.id.csc_user_name_tv));
        assertEquals("50.00", text(detail, R.id.csc_available_balance_tv));
        assertEquals("300.00", text(detail, R.id.csc_frozen_balance_tv));
        // The contact rows are read as plain children of the list view; the second child is used
        // later for copying a number.
        ViewGroup contacts = (ViewGroup) detail.findViewById(R.id.csc_contacts_listview);
        assertEquals(2, contacts.getChildCount());
        // records opens the follow-record group and waits for its rows, so both rows here belong
        // to that group for this customer.
        List<FollowRecordItemView> records = records(detail);
        assertEquals(2, records.size());
        assertEquals("账户余额冻结原因咨询", text(records.get(0), R.id.csc_xiaoji_tv));
        // After the recruit button the wait checks the row count and the summary together,
        // re-reading the rows on each check because shown rebuilds the list from the current
        // views.
        detail.findViewById(R.id.csc_recruit_sbtn).performClick();
        StandIns.waitFor(() -> shown(detail).size() == 1
                && "招聘套餐续费".equals(text(shown(detail).get(0), R.id.csc_xiaoji_tv)), 10000);

        // The address opens the customer map for this customer alone: one marker, and the card's
        // detail button is hidden.
        detail.findViewById(R.id.csc_company_addr_tv).performClick();
        CustomerMapActivity place = open(CustomerMapActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals(1, NearbyJobsTest.markers(((MapView) place.findViewById(R.id.show_poi_map)).getMap()).size());
        assertEquals(View.GONE, place.findViewById(R.id.nearby_opp_poi_detail_btn).getVisibility());

        // The contact phone opens a three-option dialog; option 0 starts ACTION_CALL with a tel:
        // URI, and the dialog finishes itself.
        detail.findViewById(R.id.csc_contact_phone_tv).performClick();
        CallPhoneDialogActivity call = open(CallPhoneDialogActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView options = (ListView) call.findViewById(R.id.lv_csc_call_phone_listview);
        assertEquals(3, options.getAdapter().getCount());
        options.performItemClick(null, 0, 0);
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800001006", dial.getDataString());
        assertTrue(call.isFinishing());

        // The second contact's phone passes that contact as the serialized extra the same dialog
        // reads; option 2 then puts its phone on the clipboard.
        contacts.getChildAt(1).findViewById(R.id.tv_contacts_phone1_item).performClick();
        Intent toCopy = shadowOf(detail).getNextStartedActivity();
        assertEquals("吴会计", ((CscCustomerInfo) toCopy.getSerializableExtra("csc_customer_list_customer_info")).custName);
        CallPhoneDialogActivity copy = open(CallPhoneDialogActivity.class, toCopy);
        ((ListView) copy.findViewById(R.id.lv_csc_call_phone_listview)).performItemClick(null, 2, 2);
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("010-66009002", clipboard.getText().toString());
    }

    /** 免费拨打 asks to confirm the number, and confirming places the call. */
    @Test
    public void aConfirmedFreeCallIsPlaced() throws Exception {
        // Only the name and phone are set on the info, and the dialog is opened straight from an
        // intent carrying it, without a detail screen in between.
        CscCustomerInfo info = new CscCustomerInfo();
        info.custName = "吴会计";
        info.contantPhone = "010-66009002";
        CallPhoneDialogActivity call = open(CallPhoneDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CallPhoneDialogActivity.class).putExtra("csc_customer_list_customer_info", info));
        ((ListView) call.findViewById(R.id.lv_csc_call_phone_listview)).performItemClick(null, 1, 1);
        // Option 1 only raises a confirmation dialog, so after idling the screen must still be
        // open.
        idle();
        assertFalse(call.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("tel://010-66009002", shadowOf(call).getNextStartedActivity().getDataString());
        assertTrue(call.isFinishing());
    }

    /** A record of one's own edited (status and content); a new record refused while empty, then saved. */
    @Test
    public void followRecordsAreEditedAndAdded() throws Exception {
        // Row 1 of this company's records is the one expected to be editable; CscRulesTest checks
        // a row that is not.
        CustomerDetailsActivity detail = customerDetail("北京国贸鲜花坊商贸有限公司");
        FollowRecordItemView mine = records(detail).get(1);
        mine.findViewById(R.id.csc_arrow).performClick();
        // The follow detail loads its record after opening, so the content text is awaited before
        // the status is read.
        final FollowDetailActivity edit = open(FollowDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        StandIns.waitFor(() -> "客户反馈推广展示位置不理想".equals(text(edit, R.id.csc_record_content_tv)), 10000);
        assertEquals("已处理", text(edit, R.id.csc_handle_status_tv));
        // The status edit icon shows a single-column picker; pick drags its left column until the
        // value sits in the middle, and the confirm button writes it into the status text.
        edit.findViewById(R.id.csc_handle_status_edit_img).performClick();
        pick(edit, R.id.wuba_crm_view_left_picker, "处理中");
        edit.findViewById(R.id.wuba_crm_view_picker_confirm_img).performClick();
        assertEquals("处理中", text(edit, R.id.csc_handle_status_tv));
        editContent(edit, R.id.csc_record_content_edit_img, "已调整展示位置，待客户确认");
        // The title bar's right button saves, and waiting for the screen to finish is how the test
        // learns the save went through.
        edit.getTitleBar().getRightBtn().performClick();
        StandIns.waitFor(edit::isFinishing, 10000);

        detail.findViewById(R.id.csc_add_new_follow_btn).performClick();
        final FollowDetailActivity add = open(FollowDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        // Saving a new record with no status chosen shows the status-cannot-be-empty toast.
        add.getTitleBar().getRightBtn().performClick();
        assertEquals(add.getString(R.string.csc_process_status_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // Confirming the status picker without dragging keeps its current value, which the final
        // checks expect to be 已处理.
        add.findViewById(R.id.csc_handle_status_tv).performClick();
        add.findViewById(R.id.wuba_crm_view_picker_confirm_img).performClick();
        add.findViewById(R.id.csc_problem_type_tv).performClick();
        // The problem-type picker has two columns and becomes visible only after its data arrives,
        // so the test waits for it before dragging.
        StandIns.waitFor(() -> add.findViewById(R.id.csc_double_picker).getVisibility() == View.VISIBLE, 10000);
        pick(add, R.id.wuba_crm_view_left_picker, "销售问题");
        pick(add, R.id.wuba_crm_view_right_picker, "合同问题");
        add.findViewById(R.id.wuba_crm_view_picker_confirm_img).performClick();
        // The two chosen values are joined with a hyphen, so 销售问题 and 合同问题 give 销售问题-合同问题.
        assertEquals("销售问题-合同问题", text(add, R.id.csc_problem_type_tv));
        editContent(add, R.id.csc_record_content_tv, "需要补签年度合同");
        add.getTitleBar().getRightBtn().performClick();
        StandIns.waitFor(add::isFinishing, 10000);

        // A fresh detail reloads the records. There are now three rows: the new record first, and
        // the edited one, formerly at index 1, now at index 2 with its new status and content.
        List<FollowRecordItemView> now = records(customerDetail("北京国贸鲜花坊商贸有限公司"));
        assertEquals(3, now.size());
        assertEquals("需要补签年度合同", text(now.get(0), R.id.csc_xiaoji_tv));
        assertEquals("已处理", text(now.get(0), R.id.csc_handle_status_tv));
        assertEquals("处理中", text(now.get(2), R.id.csc_handle_status_tv));
        assertEquals("已调整展示位置，待客户确认", text(now.get(2), R.id.csc_xiaoji_tv));
    }

    // ---- helpers ----

    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();

    /**
     * Controllers are torn down newest first, so a child screen is destroyed before the one that
     * started it. Clearing the static list keeps the next test from destroying them a second time.
     */
    @After
    public void closeScreens() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            SCREENS.get(i).pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /**
     * Fails when nothing was started or the intent names another class. It then builds the
     * activity from that same intent so its extras arrive, runs setup through create, start and
     * resume, and records the controller for teardown.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(c);
        return c.get();
    }

    /**
     * Signs in, taps 客服客户 in the app center, and on the map of the customers around taps markers
     * until the card of the customer's company shows, then its detail button; returns the detail, loaded.
     */
    static CustomerDetailsActivity customerDetail(String company) throws Exception {
        final Activity page = AppCenterPage.open("zhangsan", "123456");
        // The app center's list fills in after it opens, so the qd_csc id must be present before
        // it can be tapped.
        StandIns.waitFor(() -> AppCenterPage.appIds(page).contains("qd_csc"), 20000);
        // tap's result is used as the started intent, which open checks against the customer map
        // class.
        CustomerMapActivity map = open(CustomerMapActivity.class, AppCenterPage.tap(page, "qd_csc"));
        BaiduMap baidu = ((MapView) map.findViewById(R.id.show_poi_map)).getMap();
        // Two customers are expected on the map; the loop below clicks each marker in turn until
        // one brings up the company's card.
        assertEquals(2, NearbyJobsTest.markers(baidu).size());
        ViewGroup pager = (ViewGroup) map.findViewById(R.id.show_poi_map_viewpager);
        CustomerMapDetailView card = null;
        // Cards are matched by a name ending in the company, so any prefix before it does not
        // matter, and the first match stops both loops. idle lets each marker click update the
        // pager before it is searched.
        for (Marker m : NearbyJobsTest.markers(baidu)) {
            baidu.performMarkerClick(m);
            idle();
            for (int i = 0; card == null && i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i);
                if (v instanceof CustomerMapDetailView && text(v, R.id.nearby_opp_poi_name_tv).endsWith(company)) {
                    card = (CustomerMapDetailView) v;
                }
            }
            if (card != null) {
                break;
            }
        }
        // If no marker brings up the card, the test fails naming the company.
        assertNotNull("no card for " + company, card);
        card.findViewById(R.id.nearby_opp_poi_detail_btn).performClick();
        final CustomerDetailsActivity detail = open(CustomerDetailsActivity.class, shadowOf(map).getNextStartedActivity());
        // the customer's part is shown once the detail has come and its group has opened (animated)
        StandIns.waitFor(() -> {
            // Each check moves the main looper clock forward by 50 ms so the group's opening
            // animation runs on. The null check covers the time before the customer's views exist.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return detail.findViewById(R.id.csc_company_name_tv) != null
                    && company.equals(text(detail, R.id.csc_company_name_tv));
        }, 10000);
        return detail;
    }

    /** Taps the follow records' header and returns the rows it shows. */
    static List<FollowRecordItemView> records(final CustomerDetailsActivity detail) throws Exception {
        // Group 3 is taken as the follow-record group. Its header is made from the adapter, and
        // the click goes to its flat position, which counts the expanded rows of groups 0 to 2
        // above it: 3 when none is open, more otherwise. The id passed is the group index.
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.csc_listview);
        View header = list.getExpandableListAdapter().getGroupView(3, false, null, list);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
        list.performItemClick(header, position, 3);
        // An empty record list never satisfies this wait, since it needs at least one laid-out
        // row.
        StandIns.waitFor(() -> !shown(detail).isEmpty(), 10000);
        return shown(detail);
    }

    /** The follow record rows shown now. */
    static List<FollowRecordItemView> shown(CustomerDetailsActivity detail) {
        // Walks the whole tree under the list, so only rows that exist as views are counted, in
        // layout order.
        List<FollowRecordItemView> rows = new ArrayList<FollowRecordItemView>();
        collect(detail.findViewById(R.id.csc_listview), rows);
        return rows;
    }

    /**
     * Recursion stops at a row, so views inside a FollowRecordItemView are not searched and each
     * row is added once.
     */
    private static void collect(View v, List<FollowRecordItemView> rows) {
        if (v instanceof FollowRecordItemView) {
            rows.add((FollowRecordItemView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), rows);
            }
        }
    }

    /** Drags the picker column until the value is in its middle row. */
    static void pick(Activity screen, int column, String value) {
        // the picker has just been shown: its first layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // One row is taken as a fifth of the picker's height, and drags start at its centre; for
        // example, a 250 px picker gives a 50 px row, dragged from y 125 to 75.
        PickerView picker = (PickerView) screen.findViewById(column);
        float row = picker.getHeight() / 5f, x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        // Drags upward one row at a time, at most 20 times, until the middle value equals the
        // target. If it is still not there, the second loop drags downward, so a value on either
        // side of the start is reached.
        for (int guard = 0; guard < 20 && !value.equals(picker.getDefaultSelect()); guard++) {
            // Each drag is a separate down, move and up gesture with event times of 0, 10 and 20
            // ms.
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - row, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - row, 0));
        }
        for (int guard = 0; guard < 20 && !value.equals(picker.getDefaultSelect()); guard++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + row, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + row, 0));
        }
        // Fails if neither direction reached the value within its 20 drags.
        assertEquals(value, picker.getDefaultSelect());
    }

    /** Taps the content field, types the text in the editor and confirms it back. */
    static void editContent(FollowDetailActivity follow, int field, String content) {
        // Tapping the field starts the editor, which the test builds from that intent, types into
        // and confirms. The editor's result code and data are then handed back to the follow
        // screen with receiveResult, matched to the same intent.
        follow.findViewById(field).performClick();
        Intent toEditor = shadowOf(follow).getNextStartedActivity();
        RecordContentEditActivity editor = open(RecordContentEditActivity.class, toEditor);
        ((EditText) editor.findViewById(R.id.csc_record_edit_et)).setText(content);
        editor.getTitleBar().getRightBtn().performClick();
        shadowOf(follow).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // idle lets the follow screen apply the result before its content text is read.
        idle();
        assertEquals(content, text(follow, R.id.csc_record_content_tv));
    }

    /**
     * Casts without checking, so an id not found on the screen, or one that is not a TextView,
     * throws instead of returning text.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity form, but searched from a view such as a row or a card.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's tasks that are due now, without moving its clock forward as the
     * idleFor calls do.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the opportunity detail screen and the screens it starts through claiming, releasing,
 * moving to the private library, booking and cancelling appointments, following up, editing the
 * name and phone, calling a contact and viewing pictures. Each test signs in, then fetches the
 * detail with openDetail and builds the detail screen from that answer. It taps through the UI and
 * hands each child screen's result back with returnResult. Many tests then reopen the same
 * opportunity to check that the server kept the change. Every screen built goes into the static
 * SCREENS list, so closeScreens can tear it down after the test and openDetail can drop finished
 * ones first.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LibTypeDic;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.photo.PhotoView;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.timeview.ScrollLayout;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.view.dialog.DateSliderDialog;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The opportunity detail and its actions, against the CRM stand-in. The detail is opened as
 * the library list and the search open it: the detail request (E16), then the screen with the
 * answer's BaseInfo. Each test works on opportunities no other test here changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class OppDetailJobsTest {

    // ---- J26a claim ----

    @Test
    public void claimingAPublicOpportunityPutsItInTheTemporaryLibrary() throws Exception {
        SignIn.as("zhangsan", "123456");
        OppDetailAcrivity detail = openDetail("3018");
        // Taps bind, picks the temporary-library button in the choice screen, and feeds that
        // screen's result back to the detail.
        claim(detail, R.id.temp_btn);
        StandIns.waitFor(detail::isFinishing, 10000);
        // A successful claim finishes the detail with RESULT_OK, which is what the list that
        // opened it would receive.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("领取成功，已放入临时库", ShadowToast.getTextOfLatestToast());

        // A fresh fetch shows the claimed state: bind is hidden and the transfer-to-private button
        // is offered.
        OppDetailAcrivity again = openDetail("3018");
        assertEquals(View.GONE, again.findViewById(R.id.bind_btn).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.transfer_btn).getVisibility());
    }

    @Test
    public void claimingAnOpportunityAnotherUserBoundMeanwhileIsRefused() throws Exception {
        SignIn.as("zhangsan", "123456");
        // This screen is opened while the opportunity is still unbound, so its buttons still offer
        // the claim after the other account binds it.
        OppDetailAcrivity mine = openDetail("3017");
        SignIn.as("lisi", "123456");
        OppDetailAcrivity his = openDetail("3017");
        claim(his, R.id.private_btn);
        StandIns.waitFor(his::isFinishing, 10000);

        // Back on the first account, the claim is sent from the now stale screen and the server
        // refuses it.
        SignIn.as("zhangsan", "123456");
        claim(mine, R.id.temp_btn);
        // The wait is on the toast text, not on finishing, because a refused claim leaves the
        // screen open, as the next assertion checks.
        StandIns.waitFor(() -> "该商机已被李四绑定".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(mine.isFinishing());
    }

    // ---- J26b release ----

    @Test
    public void releasingWithAReasonReturnsTheOpportunityToThePublicPool() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3014");
        // Release first asks for confirmation; only after the positive button does the detail
        // start the reason screen.
        detail.findViewById(R.id.release_btn).performClick();
        confirm();
        ReleaseOppDialogActivity reasons = started(detail, ReleaseOppDialogActivity.class);
        ListView list = (ListView) reasons.findViewById(R.id.release_action_list);
        // Nine reasons are listed. The item click on index 5 must also finish the reason screen,
        // since returnResult asserts it is finishing.
        assertEquals(9, list.getAdapter().getCount());
        shadowOf(list).performItemClick(5);
        returnResult(detail, reasons);
        StandIns.waitFor(detail::isFinishing, 10000);
        assertEquals("释放商机成功", ShadowToast.getTextOfLatestToast());

        // Once released, the opportunity can be bound again and no longer offers release.
        OppDetailAcrivity again = openDetail("3014");
        assertEquals(View.VISIBLE, again.findViewById(R.id.bind_btn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.release_btn).getVisibility());
    }

    // ---- J26c temp to private ----

    @Test
    public void movingATemporaryOpportunityToThePrivateLibrary() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3013");
        // The transfer also goes through a confirmation dialog before the request is sent.
        detail.findViewById(R.id.transfer_btn).performClick();
        confirm();
        StandIns.waitFor(detail::isFinishing, 10000);
        assertEquals("转入私有库成功", ShadowToast.getTextOfLatestToast());

        OppDetailAcrivity again = openDetail("3013");
        assertEquals(View.GONE, again.findViewById(R.id.transfer_btn).getVisibility());
        assertEquals("私有库", text(again, R.id.baseinfo_storage_type_txt));
    }

    // ---- J26d appointment ----

    @Test
    public void bookingAnAppointmentAndCancellingIt() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3006");
        // The order button starts the appointment screen, which started() then builds from the
        // queued intent.
        detail.findViewById(R.id.order_btn).performClick();
        AppointOppActivity appoint = started(detail, AppointOppActivity.class);
        appoint.findViewById(R.id.appoint_opp_start_time_btn).performClick();
        idle();
        // The start-time button opens the date slider, so it is the latest dialog once the looper
        // has run.
        DateSliderDialog slider = (DateSliderDialog) ShadowDialog.getLatestDialog();
        // drag the time row to half past midnight tomorrow
        ScrollLayout timeRow = (ScrollLayout) ((ViewGroup) slider.findViewById(R.id.dateSliderContainer)).getChildAt(2);
        // The row's current time is the base. The target is tomorrow at 00:30, and the row steps
        // in 30-minute labels.
        Calendar target = timeRow.getTime();
        target.add(Calendar.DAY_OF_MONTH, 1);
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 30);
        // The label count is the time gap divided by 30 min, truncated. For example, a row at
        // 14:00 today gives 10.5 h to 00:30 tomorrow, which is 21 labels to the left.
        drag(timeRow, (int) ((target.getTimeInMillis() - timeRow.getTime().getTimeInMillis()) / (30 * 60000L)));
        slider.findViewById(R.id.dateSliderOkButton).performClick();
        // The button shows the picked time to the minute; after booking, the detail shows the same
        // time with ":00" seconds added.
        String chosen = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(target.getTime());
        assertEquals(chosen, text(appoint, R.id.appoint_opp_start_time_btn));
        ((EditText) appoint.findViewById(R.id.appoint_opp_remark_text)).setText("带样品上门");
        appoint.findViewById(R.id.appoint_opp_submit_btn).performClick();
        StandIns.waitFor(appoint::isFinishing, 10000);
        // The appointment screen's result makes the detail finish as well, so a booked opportunity
        // has to be reopened to be checked.
        returnResult(detail, appoint);
        assertTrue(detail.isFinishing());

        OppDetailAcrivity booked = openDetail("3006");
        // While an appointment is booked, no new one can be ordered.
        assertEquals(View.GONE, booked.findViewById(R.id.order_btn).getVisibility());
        // Section 4, the other info, holds the booked time and remark.
        openCell(booked, 4);
        assertEquals(chosen + ":00", text(booked, R.id.other_order_time_txt));
        assertEquals("带样品上门", text(booked, R.id.other_order_backup_txt));

        // Cancelling asks for confirmation, then closes the detail; a fresh fetch offers ordering
        // again.
        booked.findViewById(R.id.cancel_order_btn).performClick();
        confirm();
        StandIns.waitFor(booked::isFinishing, 10000);
        assertEquals(View.VISIBLE, openDetail("3006").findViewById(R.id.order_btn).getVisibility());
    }

    @Test
    public void anAppointmentWhoseReminderWouldBeInThePastIsRefused() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3015");
        detail.findViewById(R.id.order_btn).performClick();
        AppointOppActivity appoint = started(detail, AppointOppActivity.class);
        appoint.findViewById(R.id.appoint_opp_advance_remind_btn).performClick();
        idle();
        PopupWindow remind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView minutes = (ListView) ((ViewGroup) remind.getContentView()).getChildAt(0);
        // The default appointment is at most 64 minutes ahead, so a two-hour reminder is already past.
        shadowOf(minutes).performItemClick(5);
        // Row 5 of the minute list is 120; the button text joins the number with the app's minute
        // string.
        assertEquals("120" + appoint.getString(R.string.minute), text(appoint, R.id.appoint_opp_advance_remind_btn));
        appoint.findViewById(R.id.appoint_opp_submit_btn).performClick();
        // Runs the submit's queued work so its toast is posted before the assertions.
        idle();
        assertEquals("提醒时间已过，请重新设置！", ShadowToast.getTextOfLatestToast());
        assertFalse(appoint.isFinishing());
    }

    // ---- J26e follow up ----

    @Test
    public void followingUpRecordsCompletionAndStage() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3006");
        detail.findViewById(R.id.follow_btn).performClick();
        NewFollowOppActivity follow = started(detail, NewFollowOppActivity.class);
        // Saving with no completion chosen only toasts; the screen is not finished.
        clickText(follow, "保存");
        assertEquals("请选择完成度", ShadowToast.getTextOfLatestToast());

        // Opens the completion picker; confirming it takes whatever value the picker currently
        // shows.
        follow.findViewById(R.id.follow_opp_complete_degree_layout).performClick();
        follow.findViewById(R.id.wuba_picker_confirm_img).performClick();
        ((RadioButton) follow.findViewById(R.id.radio11)).performClick();
        ((RadioButton) follow.findViewById(R.id.radio3)).performClick();
        ((EditText) follow.findViewById(R.id.follow_opp_detail_edt)).setText("客户约下周签约");
        clickText(follow, "保存");
        StandIns.waitFor(follow::isFinishing, 10000);
        returnResult(detail, follow);
        // The follow-up screen's result is passed on as the detail's own result code.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        OppDetailAcrivity again = openDetail("3006");
        // The new completion from the follow-up appears in the base info.
        assertEquals("40%", text(again, R.id.baseinfo_done_percent_txt));
        // Section 2 lists follow records; the text is searched in the whole window because the
        // record's view has no fixed id.
        openCell(again, 2);
        assertNotNull(find(again.getWindow().getDecorView(), "客户约下周签约"));
    }

    @Test
    public void aCompletedOpportunityCannotBeFollowedUp() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3015");
        detail.findViewById(R.id.follow_btn).performClick();
        // A detail at 100% completion refuses the follow-up with a toast before starting any
        // screen.
        assertEquals("该商机完成度为100%，不能跟进！", ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched, so null proves no screen was started.
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }

    // ---- J26f edit company name and phone ----

    @Test
    public void editingTheCompanyNameAndPhone() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3016");
        // The name screen's result updates the open detail directly, which is checked before any
        // refetch.
        detail.findViewById(R.id.edit_company_name_ibtn).performClick();
        EditCompanyNameActivity name = started(detail, EditCompanyNameActivity.class);
        ((EditText) name.findViewById(R.id.com_name_edit)).setText("天津河西宠物诊所");
        clickText(name, "保存");
        StandIns.waitFor(name::isFinishing, 10000);
        returnResult(detail, name);
        assertEquals("天津河西宠物诊所", text(detail, R.id.baseinfo_company_name_txt));

        detail.findViewById(R.id.edit_tel_ibtn).performClick();
        EditTelActivity tel = started(detail, EditTelActivity.class);
        ((EditText) tel.findViewById(R.id.com_tel_edit)).setText("022-23456789");
        clickText(tel, "保存");
        StandIns.waitFor(tel::isFinishing, 10000);
        returnResult(detail, tel);
        assertEquals("022-23456789", text(detail, R.id.baseinfo_company_tel_txt));

        // A fresh fetch confirms that the server stored both edits.
        OppDetailAcrivity again = openDetail("3016");
        assertEquals("天津河西宠物诊所", text(again, R.id.baseinfo_company_name_txt));
        assertEquals("022-23456789", text(again, R.id.baseinfo_company_tel_txt));
    }

    @Test
    public void aMalformedPhoneIsRefused() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3016");
        detail.findViewById(R.id.edit_tel_ibtn).performClick();
        EditTelActivity tel = started(detail, EditTelActivity.class);
        ((EditText) tel.findViewById(R.id.com_tel_edit)).setText("2345-678");
        clickText(tel, "保存");
        idle();
        assertEquals("请输入正确的固定电话号码, 例如手机号、区号-电话号码", ShadowToast.getTextOfLatestToast());
        assertFalse(tel.isFinishing());
    }

    // ---- contacts, map and pictures from the detail ----

    @Test
    public void callingAContactOpensTheDialer() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3015");
        // Section 1 lists the contacts, whose phone text opens the phone actions screen.
        openCell(detail, 1);
        detail.findViewById(R.id.contact_tel_txt).performClick();
        PhoneControlActivity phone = started(detail, PhoneControlActivity.class);
        phone.findViewById(R.id.call_btn).performClick();
        // Call hands the number to the dialer through ACTION_DIAL with a tel: URI rather than
        // placing the call.
        Intent dial = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001015", dial.getData().toString());
    }

    @Test
    public void copyingWithoutANumberClosesTheScreen() throws Exception {
        // Built with no extras at all, so the screen has no number to copy.
        PhoneControlActivity phone = Robolectric.buildActivity(PhoneControlActivity.class).setup().get();
        phone.findViewById(R.id.copy_btn).performClick();
        assertTrue(phone.isFinishing());
    }

    @Test
    public void theOtherInfoOfAnOpportunityEnteredWithoutAMapPointShowsItsAddress() throws Exception {
        SignIn.as("zhangsan", "123456");
        // the input form as it sends an opportunity typed in without picking a point on the map
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("companyName", "北京东城手工皂作坊");
        form.put("contactName", "陈女士");
        form.put("contactTel", "13800009901");
        form.put("address", "北京市东城区东四北大街8号");
        form.put("cityId", "1");
        form.put("productLine", "1");
        form.put("libraryTypeId", "40010");
        // Both coordinates set to -1.0 is how the form marks an opportunity with no map point.
        form.put("latitude", "-1.0");
        form.put("longitude", "-1.0");
        form.put("userType", "1");
        form.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        form.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        final String[] body = new String[1];
        // Both callbacks write the same slot, so the wait ends on success or failure. An error
        // message is not JSON, so the parse below would throw.
        Task.inputOpp(form, r -> body[0] = r, e -> body[0] = e.getMessage());
        StandIns.waitFor(() -> body[0] != null, 10000);
        // The created opportunity's id comes from data.oppId in the answer.
        OppDetailAcrivity detail = openDetail(JSON.parseObject(body[0]).getJSONObject("data").getString("oppId"));
        openCell(detail, 4);
        assertEquals("北京市东城区东四北大街8号", text(detail, R.id.other_cur_address_txt));
    }

    @Test
    public void theOpportunityPicturesOpenInTheViewer() throws Exception {
        SignIn.as("lisi", "123456");
        OppDetailAcrivity detail = openDetail("3016");
        openCell(detail, 4);
        detail.findViewById(R.id.other_extra_data_txt).performClick();
        PicShowerActivity pictures = started(detail, PicShowerActivity.class);
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.pager);
        // The opportunity has two pictures, one page each.
        assertEquals(2, pager.getAdapter().getCount());
        // findViewById on the pager returns the first child view with this id it finds.
        final PhotoView first = (PhotoView) pager.findViewById(R.id.image_pv);
        // the viewer's display options round the picture's corners
        StandIns.waitFor(() -> first.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000);
        // mBitmapRect is private, so it is read by reflection; its width is the displayed bitmap's
        // width, 160 px.
        Field picture = RoundedBitmapDisplayer.RoundedDrawable.class.getDeclaredField("mBitmapRect");
        picture.setAccessible(true);
        assertEquals(160f, ((RectF) picture.get(first.getDrawable())).width(), 0f);
    }

    // ---- helpers ----

    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();

    /** Screens left open by a test are closed as the system would close them. */
    @After
    public void closeScreens() {
        // Newest screens are torn down first, child before parent, running pause, stop and destroy
        // as the system would.
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            SCREENS.get(i).pause().stop().destroy();
        }
        // SCREENS is static and shared by every test in the class, so it must be emptied for the
        // next one.
        SCREENS.clear();
    }

    /** E16 as the library list sends it, then the detail screen with the BaseInfo it answers. */
    private static OppDetailAcrivity openDetail(String oppId) throws Exception {
        // screens that finished are gone before the user opens the next one
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // visited.
            if (SCREENS.get(i).get().isFinishing()) {
                SCREENS.remove(i).pause().stop().destroy();
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("opportunityId", oppId);
        // The same stored bspid value is sent as both bspId and salesId.
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        final String[] body = new String[1];
        final VolleyError[] error = new VolleyError[1];
        Task.getOpportunityDetailInfo(params, r -> body[0] = r, e -> error[0] = e);
        StandIns.waitFor(() -> body[0] != null || error[0] != null, 10000);
        // The assertion message is the Volley error's message when the request failed, and null
        // otherwise.
        assertNull(error[0] == null ? null : error[0].getMessage(), error[0]);
        // The answer's data is an array; its first element, as a JSON string, is parsed into
        // BaseInfo.
        BaseInfo info = JSON.parseObject(JSON.parseObject(body[0]).getJSONArray("data").getString(0), BaseInfo.class);
        // The id is set from the request rather than taken from the parsed answer.
        info.id = oppId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OppDetailAcrivity.class);
        intent.putExtra("action_opp_base_info", info);
        // LibraryTypeDic maps the library type name to a code string, which is then parsed as an
        // int; a non-numeric code would throw.
        intent.putExtra("action_to_detail_lib_type", Integer.parseInt(LibTypeDic.fromValue(info.libraryTypeName)));
        intent.putExtra("action_to_detail_address_able", true);
        // Tracked so the screen is finished off after the test or when the next detail is opened.
        OppDetailAcrivity detail = track(Robolectric.buildActivity(OppDetailAcrivity.class, intent).setup()).get();
        // the base-info cell is filled 50 ms after the screen is created
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return detail;
    }

    /** Taps the header of a detail section (0 base info .. 4 other info). */
    private static void openCell(OppDetailAcrivity detail, int position) {
        ListView list = (ListView) detail.findViewById(R.id.opp_container);
        // ListView children cover only the rows on screen, so the index is made relative to the
        // first visible row, plus one. For example, position 4 with first visible 0 is child 5.
        View cell = list.getChildAt(position + 1 - list.getFirstVisiblePosition());
        ((ViewGroup) cell).getChildAt(0).performClick();
        idle();
    }

    private static void claim(OppDetailAcrivity detail, int libraryButton) {
        detail.findViewById(R.id.bind_btn).performClick();
        // Tapping bind queues the choice screen, which is built from that intent so its button and
        // result can be driven.
        OppBindDialogActivity choice = started(detail, OppBindDialogActivity.class);
        choice.findViewById(libraryButton).performClick();
        returnResult(detail, choice);
    }

    /** Builds the screen the given one started last, as the system would. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call takes the next
        // screen started and fails if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The queued intent must name the expected class, so an unexpected screen fails here
        // instead of at a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return track(Robolectric.buildActivity(type, intent).setup()).get();
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        SCREENS.add(controller);
        return controller;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        assertTrue("screen not finished", child.isFinishing());
        // The child's own starting intent is passed back so the parent can match the request; idle
        // then runs the parent's result handling.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Drags a slider row sideways by the given number of labels (positive: later). */
    private static void drag(View row, int labels) {
        // One label is 70 dp converted to pixels. At density 1, dragging 3 labels moves the touch
        // from x 300 to 90.
        float width = 70 * row.getResources().getDisplayMetrics().density;
        float x = 300;
        // Down, move and up events at 0, 10 and 20 ms along a fixed y; a positive count moves
        // left, toward later labels.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - labels * width, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - labels * width, 10, 0));
    }

    private static void confirm() {
        // Runs pending work first so the dialog is shown; the latest dialog is assumed to be an
        // AlertDialog.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void clickText(Activity activity, String label) {
        // The control is found by its visible text, for controls that have no id to look them up
        // by.
        View v = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no " + label, v);
        v.performClick();
        idle();
    }

    private static View find(View v, String label) {
        // Depth-first search that matches only shown TextViews, buttons included. contentEquals
        // also compares styled text, and the first match in child order wins.
        if (v instanceof TextView && v.isShown() && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no shown view in the tree has exactly this text.
        return null;
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass, otherwise the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs tasks already due on the main looper without moving its clock; delayed posts need
        // idleFor, as in openDetail.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

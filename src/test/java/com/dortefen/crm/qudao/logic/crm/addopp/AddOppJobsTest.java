/*
 * Robolectric tests that walk the add-opportunity flows screen by screen. Each activity is built
 * from the intent the previous one queued, and results are handed back by hand with receiveResult,
 * because Robolectric does not chain screens on its own. A user is signed in before every test,
 * and some tests sign in as another user afterwards. Asynchronous replies are awaited with
 * StandIns.waitFor, which polls a condition up to a timeout. Helpers at the end read dialog text,
 * build a JPEG, serve a picked image path through a content provider, and find map markers and POI
 * cards in the view tree.
 */
package com.dortefen.crm.qudao.logic.crm.addopp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.base.bean.SearchOppInfo;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.CityListActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.MainMapActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.MapDetailActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.PhotoFromSelectActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.ProductLineActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.view.PoiResultView;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.crm.main.fragment.AddOppMethodFragment;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest2;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.testing.StartedServices;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding an opportunity, from the Baidu map search or typed in. */
@RunWith(RobolectricTestRunner.class)
public class AddOppJobsTest {

    /**
     * Runs before every test so the screens below find a signed-in session.
     */
    @Before
    public void signIn() throws Exception {
        SignIn.as("zhangsan", "123456");
    }

    /** "+" → by map on the CRM home: list and map of results, a POI's detail, catch it → the input form. */
    @Test
    public void pickingACompanyOnTheMapOpensTheInputForm() throws Exception {
        CrmClientActivity home = Robolectric.buildActivity(CrmClientActivity.class).setup().get();
        // The add button shows the method chooser; its map button then starts the map search for a
        // result.
        home.findViewById(R.id.radar_client_add_opp_btn).performClick();
        home.findViewById(R.id.radar_add_opp_method_map_btn).performClick();
        ShadowActivity.IntentForResult toMap = shadowOf(home).getNextStartedActivityForResult();
        final MainMapActivity search = Robolectric.buildActivity(MainMapActivity.class, toMap.intent).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.wuba_so_map_list_listview);
        EditText keyword = (EditText) search.findViewById(R.id.wuba_so_map_list_keyword);
        // A keyword with no hits is searched first, and the not-found toast is awaited, so the
        // list count below belongs to the second query.
        keyword.setText("火星基地");
        search.findViewById(R.id.wuba_so_map_list_search).performClick();
        StandIns.waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()), 5000);
        keyword.setText("有限公司");
        search.findViewById(R.id.wuba_so_map_list_search).performClick();
        // Waiting for exactly 4 items ties the check to this keyword's reply; the same count must
        // later show as map markers.
        StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000);

        search.findViewById(R.id.wuba_so_map_list_tomap).performClick();
        StandIns.waitFor(() -> markers(search) == 4, 5000);
        // Tapping the card whose name text matches starts the detail screen for a result.
        card((ViewGroup) search.findViewById(R.id.wuba_so_map_viewpager), "北京望京博远软件有限公司").performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(MapDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());

        final MapDetailActivity detail = Robolectric.buildActivity(MapDetailActivity.class, toDetail.intent).setup().get();
        final TextView industry = (TextView) detail.findViewById(R.id.wuba_so_map_detail_industry_content);
        // The industry field is filled from an asynchronous detail reply, so catch is pressed only
        // after it shows.
        StandIns.waitFor(() -> "公司企业;公司".equals(industry.getText().toString()), 5000);
        detail.findViewById(R.id.wuba_so_map_detail_catch).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Results are delivered in order: the detail's result goes to the search, which then
        // finishes. The search's result then goes to the home, which starts the input form with
        // the picked company in the "data" extra.
        shadowOf(search).receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(home).receiveResult(toMap.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Intent input = shadowOf(home).getNextStartedActivity();
        assertEquals(OppInputActivity.class.getName(), input.getComponent().getClassName());
        OpportunityBean bean = (OpportunityBean) input.getSerializableExtra("data");
        assertEquals("北京望京博远软件有限公司", bean.getCompanyName());
        assertEquals("北京市朝阳区望京街10号", bean.getAddr());
    }

    /** The chooser's close button reports the close once. */
    @Test
    public void closingTheChooserReportsItOnce() throws Exception {
        CrmClientActivity home = Robolectric.buildActivity(CrmClientActivity.class).setup().get();
        final List<Integer> reports = new ArrayList<Integer>();
        // The callback records only its type argument; the close button must report type 1 exactly
        // once.
        chooser(home).setCallback((type, code, data) -> reports.add(type));
        home.findViewById(R.id.radar_add_opp_method_closed_btn).performClick();
        assertEquals(Arrays.asList(1), reports);
    }

    /** A chooser with no listener still opens the typed-in form. */
    @Test
    public void aChooserWithNoListenerOpensTheForm() throws Exception {
        CrmClientActivity home = Robolectric.buildActivity(CrmClientActivity.class).setup().get();
        // A null callback must not keep the word button from starting the form.
        chooser(home).setCallback(null);
        home.findViewById(R.id.radar_add_opp_method_word_btn).performClick();
        assertEquals(OppInputActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving the map search stops the location it started. */
    @Test
    public void leavingTheMapSearchStopsLocating() throws Exception {
        ActivityController<MainMapActivity> search = Robolectric.buildActivity(MainMapActivity.class).setup();
        // Building the map search starts location; pausing, stopping and destroying it must leave
        // location stopped.
        assertTrue(LocationManager.getInstance().isStarted());
        search.pause().stop().destroy();
        assertFalse(LocationManager.getInstance().isStarted());
    }

    /** The form from a map pick — 400 number dropped, empty name refused, city, product line, a card photo, uploaded. */
    @Test
    public void creatingACompanyOpportunityUploadsItsCard() throws Exception {
        // Waits for the quota reply first, so the form's library checks have stored counts to
        // read.
        openCrmHome();
        OpportunityBean picked = new OpportunityBean();
        picked.setSource("1");
        picked.setCompanyName("");
        // A number in this 400 form is not carried into the phone field, as the empty-text
        // assertion below shows.
        picked.setPhoneNo("(400)8101234");
        picked.setAddr("北京市朝阳区望京街12号");
        final OppInputActivity form = Robolectric.buildActivity(OppInputActivity.class,
                new Intent().putExtra("data", picked)).setup().get();
        EditText phone = (EditText) form.findViewById(R.id.user_tel_txt);
        assertEquals("", phone.getText().toString());
        ((EditText) form.findViewById(R.id.contact_txt)).setText("赵六");
        phone.setText("13911112222");
        form.findViewById(R.id.submit_btn).performClick();
        // Idling the main looper lets the validation dialog show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownText().contains("公司名称不能为空"));
        ((EditText) form.findViewById(R.id.company_name_txt)).setText("望京新创广告有限公司");

        form.findViewById(R.id.all_city_tv).performClick();
        ShadowActivity.IntentForResult toCity = shadowOf(form).getNextStartedActivityForResult();
        CityListActivity cityList = Robolectric.buildActivity(CityListActivity.class, toCity.intent).setup().get();
        ListView cityView = (ListView) cityList.findViewById(R.id.country_lvcountry);
        assertEquals(2, cityView.getAdapter().getCount());
        // Clicks position 1 of the two cities with a null view; the form then shows that city's
        // name.
        cityView.performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(toCity.intent, Activity.RESULT_OK, shadowOf(cityList).getResultIntent());
        assertEquals("天津", ((TextView) form.findViewById(R.id.all_city_tv)).getText().toString());

        form.findViewById(R.id.product_line_tv).performClick();
        ShadowActivity.IntentForResult toLine = shadowOf(form).getNextStartedActivityForResult();
        ProductLineActivity lines = Robolectric.buildActivity(ProductLineActivity.class, toLine.intent).setup().get();
        View picker = lines.findViewById(R.id.product_line_pv);
        // A drag from y 100 to y 50 moves the picker up by 50 px before confirm; the assertion
        // below fixes which line that selects.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 50, 0));
        lines.findViewById(R.id.confirm_btn).performClick();
        shadowOf(form).receiveResult(toLine.intent, Activity.RESULT_OK, shadowOf(lines).getResultIntent());
        assertEquals("精准推广", ((TextView) form.findViewById(R.id.product_line_tv)).getText().toString());

        form.findViewById(R.id.so_manual_add_card1).performClick();
        ShadowActivity.IntentForResult toSource = shadowOf(form).getNextStartedActivityForResult();
        PhotoFromSelectActivity source = Robolectric.buildActivity(PhotoFromSelectActivity.class, toSource.intent).setup().get();
        // Choosing local photos returns a result that makes the form start an ACTION_GET_CONTENT
        // picker.
        source.findViewById(R.id.wuba_so_phone_add_from_loacl).performClick();
        shadowOf(form).receiveResult(toSource.intent, Activity.RESULT_OK, shadowOf(source).getResultIntent());
        ShadowActivity.IntentForResult toGallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        // The picker's answer is a content URI that Gallery answers with the JPEG's path; once the
        // first card is filled the second slot becomes visible.
        shadowOf(form).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Gallery.pick(card())));
        assertEquals(View.VISIBLE, form.findViewById(R.id.so_manual_add_card2).getVisibility());

        form.findViewById(R.id.submit_btn).performClick();
        // Submitting opens a confirm dialog; its tv_edit button sends the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        // StartedServices.run runs the services the submit started and must report true before the
        // form can finish.
        assertTrue(StartedServices.run());
        StandIns.waitFor(() -> form.isFinishing(), 10000);
        assertEquals("恭喜你，商机录入成功！", ShadowToast.getTextOfLatestToast());

        // The form's result carries the created record; fetching its detail checks that the name,
        // city, product line and one image were stored.
        SearchOppInfo created = (SearchOppInfo) shadowOf(form).getResultIntent().getSerializableExtra("clientInfo");
        final OppDetailRequest2 detail = new OppDetailRequest2(null);
        detail.requestOppDetail(created.getUid());
        StandIns.waitFor(() -> detail.getOppDetail() != null, 5000);
        assertEquals("望京新创广告有限公司", detail.getOppDetail().getCustomerName());
        assertEquals("天津", detail.getOppDetail().getCityName());
        assertEquals("精准推广", detail.getOppDetail().getProductLineName());
        assertEquals(1, detail.getOppDetail().imgs.size());
    }

    /** With lisi's private library filled (4 of 5, one more through "+" → by word), the home's "+" and the form refuse. */
    @Test
    public void aFullPrivateLibraryIsRefusedByTheHomeAndTheForm() throws Exception {
        // Signs in again as a user whose private library holds 4 of 5; one more entry through the
        // typed-in form fills it.
        SignIn.as("lisi", "123456");
        CrmClientActivity home = openCrmHome();
        home.findViewById(R.id.radar_client_add_opp_btn).performClick();
        home.findViewById(R.id.radar_add_opp_method_word_btn).performClick();
        Intent toForm = SignIn.started(home, OppInputActivity.class);
        // This first submit is accepted and closes the form; the same intent is reused for the
        // refused attempt below.
        StandIns.waitFor(submitToPrivate(toForm)::isFinishing, 10000);

        home = openCrmHome();
        // Reopening the home refreshes the stored input count; 5 means the library is full.
        StandIns.waitFor(() -> PrefsUtil.getInt("private_library_input") == 5, 10000);
        home.findViewById(R.id.radar_client_add_opp_btn).performClick();
        // The home's add button and a second submit to the private library must each refuse with
        // their own toast.
        assertEquals("您的私有库已满", ShadowToast.getTextOfLatestToast());
        submitToPrivate(toForm);
        assertEquals("您的库容量已满，请选择其他库录入", ShadowToast.getTextOfLatestToast());
    }

    /** The typed-in form with a new company, filed to 私有库. */
    private static OppInputActivity submitToPrivate(Intent toForm) {
        // Fills only the company, contact and phone, then confirms through the dialog; the
        // returned form may still be open if the submit was refused.
        OppInputActivity form = Robolectric.buildActivity(OppInputActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.company_name_txt)).setText("酒仙桥云帆科技有限公司");
        ((EditText) form.findViewById(R.id.contact_txt)).setText("郑十");
        ((EditText) form.findViewById(R.id.user_tel_txt)).setText("13744445555");
        form.findViewById(R.id.submit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        return form;
    }

    /** The CRM home as a user opens it after signing in; its quota reply stores the counts the form checks. */
    static CrmClientActivity openCrmHome() throws Exception {
        CrmClientActivity home = Robolectric.buildActivity(CrmClientActivity.class).setup().get();
        // A private_library_count above 0 shows the quota reply has been stored.
        StandIns.waitFor(() -> PrefsUtil.getInt("private_library_count") > 0, 10000);
        return home;
    }

    private static AddOppMethodFragment chooser(CrmClientActivity home) {
        // The chooser fragment is looked up by its "addOpp" tag in the home's support fragment
        // manager.
        return (AddOppMethodFragment) home.getSupportFragmentManager().findFragmentByTag("addOpp");
    }

    static String shownText() {
        // Collects every TextView in the latest dialog, one per line; gives an empty string when
        // no dialog has been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        if (dialog != null) {
            collectText(dialog.getWindow().getDecorView(), b);
        }
        return b.toString();
    }

    private static void collectText(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** A small JPEG, as the gallery would hand over. */
    private static File card() throws Exception {
        File f = File.createTempFile("card", ".jpg");
        f.deleteOnExit();
        // 40 × 24 pixels is enough to produce a valid JPEG file.
        Bitmap bitmap = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /** Stands in for the system gallery: answers a picked image's file path. */
    public static class Gallery extends ContentProvider {
        static Uri pick(File file) {
            Robolectric.setupContentProvider(Gallery.class, "media");
            return Uri.parse("content://media/external/images/media/1?path=" + Uri.encode(file.getAbsolutePath()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers one row whose DATA column holds the decoded path parameter, whatever
            // projection or selection is asked for.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {uri.getQueryParameter("path")});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg; insert, delete and update change nothing.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static int markers(MainMapActivity search) {
        // Finds the first MapView anywhere under the map layout and counts only the Marker
        // overlays on it.
        MapView map = find((ViewGroup) search.findViewById(R.id.wuba_so_map_baidumap_layout), MapView.class);
        int n = 0;
        for (Overlay o : map.getMap().getOverlays()) {
            n += o instanceof Marker ? 1 : 0;
        }
        return n;
    }

    private static PoiResultView card(ViewGroup pager, String name) {
        // Scans only the pager's direct children, so the card must be attached; a missing name
        // fails the test with an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v instanceof PoiResultView
                    && name.equals(((TextView) v.findViewById(R.id.addopp_poi_result_name)).getText().toString())) {
                return (PoiResultView) v;
            }
        }
        throw new AssertionError("no card for " + name);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        // Depth-first: a group's first matching descendant is returned before later siblings are
        // checked; null when nothing matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) {
                return (T) v;
            }
            if (v instanceof ViewGroup) {
                T t = find((ViewGroup) v, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}

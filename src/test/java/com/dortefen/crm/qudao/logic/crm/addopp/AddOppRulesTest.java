/*
 * Drives the add-opportunity screens through Robolectric under a signed-in user. It checks each
 * result in the UI and, for filed opportunities, by asking the server through OppStatusRequest.
 * Each test builds OppInputActivity or MainMapActivity from an Intent whose extras ("data",
 * "from", "isFromCrm") choose the entry path. It then fills the form, submits, confirms the
 * dialog's tv_edit button, and waits for the activity to finish or a toast to appear. The status
 * helper reads what the server stored, so a test does not rely on what the form displays.
 */
package com.dortefen.crm.qudao.logic.crm.addopp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.MainMapActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppStatusRequest;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules adding an opportunity rests on: the list pick, personal customers, the masked number from nearby, a refused duplicate. */
@RunWith(RobolectricTestRunner.class)
public class AddOppRulesTest {

    /**
     * Runs before every test, so each screen starts under the same signed-in user.
     */
    @Before
    public void signIn() throws Exception {
        SignIn.as("zhangsan", "123456");
    }

    /** A result row's choose button hands the POI back at once, without the detail screen. */
    @Test
    public void aListRowIsTakenWithoutItsDetail() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        MainMapActivity search = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.wuba_so_map_list_listview);
        ((EditText) search.findViewById(R.id.wuba_so_map_list_keyword)).setText("咖啡");
        search.findViewById(R.id.wuba_so_map_list_search).performClick();
        // The search reply arrives asynchronously; the test waits until exactly two child rows are
        // shown, so index 1 below is the second row.
        StandIns.waitFor(() -> list.getChildCount() == 2, 5000);
        list.getChildAt(1).findViewById(R.id.addopp_poi_result_choose).performClick();
        // Finishing with no next started activity shows that the choose button returned the POI
        // directly instead of opening a detail screen.
        assertTrue(search.isFinishing());
        assertNull(shadowOf(search).getNextStartedActivity());
        // The picked POI comes back as a Serializable OpportunityBean under the "data" extra of
        // the result intent.
        OpportunityBean bean = (OpportunityBean) shadowOf(search).getResultIntent().getSerializableExtra("data");
        assertEquals("三里屯晨光咖啡", bean.getCompanyName());
        assertEquals("(010)64178008", bean.getPhoneNo());
    }

    /** A personal customer has no company row; the contact's name is filed as the customer. */
    @Test
    public void aPersonalCustomerIsFiledUnderTheContactsName() throws Exception {
        AddOppJobsTest.openCrmHome();
        OpportunityBean typed = new OpportunityBean();
        typed.setSource("3");
        final OppInputActivity form = Robolectric.buildActivity(OppInputActivity.class,
                new Intent().putExtra("isFromCrm", true).putExtra("data", typed)).setup().get();
        // After choosing personal, the company row must be missing from the view tree
        // (findViewById gives null), not merely hidden.
        form.findViewById(R.id.personal_rb).performClick();
        assertNull(form.findViewById(R.id.company_name_ly));
        ((EditText) form.findViewById(R.id.contact_txt)).setText("孙七");
        ((EditText) form.findViewById(R.id.user_tel_txt)).setText("13722223333");
        form.findViewById(R.id.submit_btn).performClick();
        // Submitting opens a confirmation dialog, and the form is sent only once its tv_edit
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        StandIns.waitFor(form::isFinishing, 10000);

        // Looked up by the contact's name with an empty phone, because a personal customer is
        // filed under that name; the stored number must be the one typed.
        OppStatusRequest status = status("孙七", "");
        assertEquals("1", status.hasBind);
        assertEquals("13722223333", status.conPhoneNo);
    }

    /** From a nearby POI the number is shown masked and locked, and the real number is filed. */
    @Test
    public void fromNearbyTheRealNumberIsFiledBehindTheMask() throws Exception {
        AddOppJobsTest.openCrmHome();
        OpportunityBean poi = new OpportunityBean();
        poi.setCompanyName("崇文门新桥饭店");
        poi.setPhoneNo("+86 13612345678");
        poi.setAddr("北京市东城区崇文门西大街2号");
        final OppInputActivity form = Robolectric.buildActivity(OppInputActivity.class,
                new Intent().putExtra("from", true).putExtra("data", poi)).setup().get();
        EditText phone = (EditText) form.findViewById(R.id.user_tel_txt);
        // Example: the bean's "+86 13612345678" appears as "1361234****", so the +86 prefix is
        // dropped and the last four digits are masked. The field is disabled, so it cannot be
        // edited.
        assertEquals("1361234****", phone.getText().toString());
        assertFalse(phone.isEnabled());
        ((EditText) form.findViewById(R.id.contact_txt)).setText("周八");
        form.findViewById(R.id.submit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        StandIns.waitFor(form::isFinishing, 10000);

        // The server must hold the full 11-digit number, so the form submits the bean's number and
        // not the masked text it shows.
        assertEquals("13612345678", status("崇文门新桥饭店", "").conPhoneNo);
    }

    /** A company already on file is refused with the server's reason and the form stays open. */
    @Test
    public void aCompanyOnFileIsRefusedWithTheReason() throws Exception {
        AddOppJobsTest.openCrmHome();
        OpportunityBean typed = new OpportunityBean();
        final OppInputActivity form = Robolectric.buildActivity(OppInputActivity.class,
                new Intent().putExtra("data", typed)).setup().get();
        ((EditText) form.findViewById(R.id.company_name_txt)).setText("国贸鲜花坊");
        ((EditText) form.findViewById(R.id.contact_txt)).setText("吴九");
        ((EditText) form.findViewById(R.id.user_tel_txt)).setText("13733334444");
        form.findViewById(R.id.submit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        // A refusal does not finish the form, so the test waits for any toast text instead.
        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // The toast must carry the server's message word for word.
        assertEquals("该商机已存在，当前在张三的私有库", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // RESULT_CANCELED is the code an activity keeps when no result was set, so the refusal
        // must not have set one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    /** A picked address keeps its letters; only the listed marks are dropped. */
    @Test
    public void aPickedAddressKeepsItsLetters() throws Exception {
        OpportunityBean poi = new OpportunityBean();
        poi.setCompanyName("建外soho咖啡");
        poi.setAddr("北京市朝阳区东三环中路39号建外soho");
        OppInputActivity form = Robolectric.buildActivity(OppInputActivity.class,
                new Intent().putExtra("data", poi)).setup().get();
        // The address contains Latin letters ("soho") and must appear unchanged, so any cleaning
        // of the address may remove only the marks it lists.
        assertEquals("北京市朝阳区东三环中路39号建外soho",
                ((EditText) form.findViewById(R.id.so_manual_company_address_et)).getText().toString());
    }

    /** Asks the server, through the app's own status request, about a customer by name or phone. */
    private static OppStatusRequest status(String name, String phone) throws Exception {
        final OppStatusRequest status = new OppStatusRequest(null);
        // Only the name and phone are filled; the other three arguments are empty strings.
        status.requestOppStatus(name, "", phone, "", "");
        // A non-null hasBind is taken as the sign that the reply has been read into the request's
        // fields; the wait is limited to 5000 ms.
        StandIns.waitFor(() -> status.hasBind != null, 5000);
        return status;
    }
}

/*
 * Exercises the contacts screens: walking the department tree to a team, calling, texting and
 * mailing a colleague, and searching within a department. It also picks colleagues and phone-book
 * numbers for a caller through MXAPI and carries a department choice from the picker to its search
 * page and back. Navigation goes through open, which waits for a name, taps it and waits until the
 * list shows that entry's contents; names maps people, departments and options to their shown
 * text. Screens started by the code under test are built from the intents Robolectric records, and
 * receiveResult passes their results back.
 */
package com.welbefen.kit.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactSearchActivity;
import com.welbefen.kit.internal.contact.LocalContactListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs on the contacts tab of the main screen (MXContactsActivity). */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * Down the departments to a team, call and text a colleague from the list, open the
     * colleague's detail and write a mail, search within the team (an unknown name finds nobody).
     * Chat from a contact needs the licensed "im" module: its buttons stay off.
     */
    @Test
    public void browseDepartmentsSearchAndReachAColleague() throws Exception {
        final MXContactsActivity page = (MXContactsActivity) SignIn.tabPage("zhangsan", "123456", "contacts");
        final ListView list = (ListView) page.findViewById(R.id.contact_list);
        // The first open enters the all-staff entry, whose label comes from a string resource;
        // each later open goes down one department level.
        open(list, page.getString(R.string.mx_all_person_contact));
        open(list, "北京渠道");
        assertTrue(names(list).contains("北京海淀渠道二部"));
        open(list, "北京朝阳渠道一部");
        // Team members load from the server, so this wait covers the fetch that follows the last
        // open.
        StandIns.waitFor(() -> names(list).contains("李四") && names(list).contains("张三"), 20000);

        // A row view is built from the adapter to reach its icons; the chat icon being GONE shows
        // chat stays off without the im module.
        View lisi = list.getAdapter().getView(names(list).indexOf("李四"), null, list);
        assertEquals(View.GONE, lisi.findViewById(R.id.chat_icon).getVisibility());
        lisi.findViewById(R.id.call_icon).performClick();
        // The call and SMS taps record their intents asynchronously, so the test peeks until one
        // exists. getNextStartedActivity then removes it, so the SMS check sees only its own
        // intent.
        StandIns.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 5000);
        assertEquals(Uri.parse("tel:13900000002"), shadowOf(page).getNextStartedActivity().getData());
        lisi.findViewById(R.id.sms_icon).performClick();
        StandIns.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 5000);
        assertEquals(Uri.parse("smsto:13900000002"), shadowOf(page).getNextStartedActivity().getData());

        tap(list, names(list).indexOf("李四"));
        final ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The detail fills in after a fetch; waiting for the email text makes sure the fields are
        // shown before their visibility is checked.
        StandIns.waitFor(() -> text(detail).contains("lisi@"), 20000);
        assertEquals(View.GONE, detail.findViewById(R.id.send_sms_layout).getVisibility());
        // A mail app is registered for exactly this mailto intent before the address is tapped,
        // and the assert then reads the data of the intent that was started.
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:lisi@qudao.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(mailto, mailApp);
        // The address is found by its exact text among visible views only, so a hidden view with
        // the same text is never clicked.
        viewWithText(detail.getWindow().getDecorView(), "lisi@qudao.example").performClick();
        assertEquals(Uri.parse("mailto:lisi@qudao.example"), shadowOf(detail).getNextStartedActivity().getData());

        page.findViewById(R.id.mx_search_parent).performClick();
        final ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView found = (ListView) search.findViewById(R.id.mx_contact_search_list);
        ((EditText) search.findViewById(R.id.search_input)).setText("赵六");
        StandIns.waitFor(() -> search.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 20000);
        ((EditText) search.findViewById(R.id.search_input)).setText("139000000");
        StandIns.waitFor(() -> found.getVisibility() == View.VISIBLE && names(found).contains("李四"), 20000);
        assertTrue(names(found).contains("张三"));
        assertFalse("the search stays in the open department", names(found).contains("王五"));
    }

    /**
     * A caller has colleagues picked from two departments (confirming needs a pick first) and
     * then numbers from the phone book, each through the kit's MXAPI.
     */
    @Test
    public void pickColleaguesAndPhoneBookNumbersForACaller() throws Exception {
        Activity caller = SignIn.tabPage("zhangsan", "123456", "chat");
        final List<MXUser> picked = new ArrayList<MXUser>();
        // selectUser goes through App2AppBlankActivity, which starts the picker for a result; the
        // test builds each screen from the recorded intent in that order.
        MXAPI.getInstance(caller).selectUser(caller, "选择同事", true, false, new UserCallback() {
            public void onResult(MXUser user) { }
            public void onResult(List<MXUser> users) { picked.addAll(users); }
            public void onLoading() { }
            public void onSuccess() { }
            public void onFail(MXError error) { }
        });
        Activity relay = Robolectric.buildActivity(App2AppBlankActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Intent pickerIntent = shadowOf(relay).getNextStartedActivityForResult().intent;
        MXContactsActivity picker = Robolectric.buildActivity(MXContactsActivity.class, pickerIntent).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.contact_list);
        assertFalse(picker.findViewById(R.id.address_select_finish_btn).isEnabled());
        open(list, picker.getString(R.string.mx_all_person_contact));
        open(list, "北京渠道");
        open(list, "北京朝阳渠道一部");
        StandIns.waitFor(() -> names(list).contains("李四"), 20000);
        tap(list, names(list).indexOf("李四"));
        // The left title button goes back up one level, from the first team to the department that
        // lists the second team.
        picker.findViewById(R.id.title_left_button).performClick();
        open(list, "北京海淀渠道二部");
        StandIns.waitFor(() -> names(list).contains("王五"), 20000);
        tap(list, names(list).indexOf("王五"));
        picker.findViewById(R.id.address_select_finish_btn).performClick();
        // The picker's result is handed to the relay the way the system would hand it; only then
        // does the callback's list onResult get both users.
        shadowOf(relay).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, picked.size());
        // Sets are compared because the test does not fix the order in which the two users come
        // back.
        assertEquals(new HashSet<String>(Arrays.asList("北京朝阳渠道一部", "北京海淀渠道二部")),
                new HashSet<String>(Arrays.asList(picked.get(0).getDept_name(), picked.get(1).getDept_name())));
        assertEquals(new HashSet<String>(Arrays.asList("1002 李四 lisi lisi@qudao.example", "1003 王五 wangwu wangwu@qudao.example")),
                new HashSet<String>(Arrays.asList(who(picked.get(0)), who(picked.get(1)))));

        // With READ_CONTACTS granted and PhoneBook registered under the contacts authority, the
        // phone-book screen queries the three rows below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        final List<AddressContact> numbers = new ArrayList<AddressContact>();
        MXAPI.getInstance(caller).selectAddressContacts(caller, "选择联系人", new AddressContactsCallback() {
            public void onResult(List<AddressContact> result) { numbers.addAll(result); }
            public void onLoading() { }
            public void onSuccess() { }
            public void onFail(MXError error) { }
        });
        relay = Robolectric.buildActivity(App2AppBlankActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Intent phoneBookIntent = shadowOf(relay).getNextStartedActivityForResult().intent;
        Activity phoneBook = Robolectric.buildActivity(LocalContactListActivity.class, phoneBookIntent).setup().get();
        ListView rows = (ListView) phoneBook.findViewById(R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        // Rows 0 and 2 are checked, so two contacts come back, and the second is the third
        // phone-book row with number 13811112222.
        rows.setItemChecked(0, true);
        rows.setItemChecked(2, true);
        phoneBook.findViewById(R.id.mx_local_contact_ok).performClick();
        shadowOf(relay).receiveResult(phoneBookIntent, shadowOf(phoneBook).getResultCode(), shadowOf(phoneBook).getResultIntent());
        assertEquals(2, numbers.size());
        assertEquals("13811112222", numbers.get(1).getPhoneNumber());
    }

    /**
     * A web page has people and departments picked (the Contacts plugin's selectUsers with
     * departments selectable): a department ticked in the list shows on the search page, and
     * confirming there hands it back, still shown as selected in the picker.
     */
    @Test
    public void aDepartmentTickedBeforeSearchingIsConfirmedFromTheSearchPage() throws Exception {
        Activity caller = SignIn.tabPage("zhangsan", "123456", "chat");
        // The picker's intent as the Contacts web plugin builds it for selectUsers with departments.
        Intent pickerIntent = new Intent(caller, MXContactsActivity.class)
                .putExtra(MXContactsActivity.INTENT_CONTACT_SELECT_MODE, MXContactsActivity.CONTACT_SELECT_MODE_DEPARTMENT_SELECT_ENABLE)
                .putExtra(MXContactsActivity.CONTACT_TYPE_KEY, 2);
        MXContactsActivity picker = Robolectric.buildActivity(MXContactsActivity.class, pickerIntent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.contact_list);
        open(list, picker.getString(R.string.mx_all_person_contact));
        StandIns.waitFor(() -> names(list).contains("北京渠道"), 20000);
        // The department is ticked through its select icon, because a row tap would open it
        // instead.
        list.getAdapter().getView(names(list).indexOf("北京渠道"), null, list).findViewById(R.id.selectIcon).performClick();
        picker.findViewById(R.id.mx_search_parent).performClick();
        Intent searchIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Both directions go through delivered, so the search page and the picker each hold their
        // own copy of the selection. Sharing objects could let the test pass without the selection
        // really being carried over.
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class, delivered(searchIntent)).setup().get();
        // texts joins every TextView under the selected-avatar strip with a trailing bar, so one
        // selected department reads as its name plus a bar.
        assertEquals("北京渠道|", texts(search.findViewById(R.id.address_selectd_avatar)));
        search.findViewById(R.id.address_select_finish_btn).performClick();
        shadowOf(picker).receiveResult(searchIntent, shadowOf(search).getResultCode(), delivered(shadowOf(search).getResultIntent()));
        assertEquals("北京渠道|", texts(picker.findViewById(R.id.address_selectd_avatar)));
        // Confirming on the search page also finishes the picker with RESULT_OK and the chosen
        // departments under MULTI_CHOICE_RESULT_DEPARTMENT_KEY.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<?> departments = (List<?>) shadowOf(picker).getResultIntent()
                .getSerializableExtra(MXContactsActivity.MULTI_CHOICE_RESULT_DEPARTMENT_KEY);
        assertEquals("北京渠道", ((ContactDepartment) departments.get(0)).getFull_name());
    }

    /**
     * The intent as the other screen receives it: the system hands extras over in a Parcel, so
     * each screen gets its own copy (Robolectric would pass the sender's objects themselves).
     */
    private static Intent delivered(Intent sent) {
        // Parcel.obtain takes a pooled parcel, so it is recycled in finally even if reading it
        // back throws.
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            // The read position must go back to 0 after writing, or createFromParcel would start
            // reading at the end.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /** A picked user's id, name, login name and email as the caller reads them. */
    private static String who(MXUser user) {
        return user.getId() + " " + user.getName() + " " + user.getLoginName() + " " + user.getEmail();
    }

    /** The device's phone book: three numbers, sorted by name as asked. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor uses the caller's projection, so its two columns must match the two
            // values in each row. Selection and sort are ignored, and the rows are already in name
            // order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Alice", "13600001111"});
            cursor.addRow(new Object[] {"Bob", "13700002222"});
            cursor.addRow(new Object[] {"Carol", "13811112222"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the write methods do nothing
         * because the phone-book screen only reads.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void open(final ListView list, String name) throws Exception {
        // The first wait covers a list still loading. The second waits until the tapped name is
        // gone, which shows the list now holds the entry's contents before the next step reads it.
        StandIns.waitFor(() -> names(list).contains(name), 20000);
        tap(list, names(list).indexOf(name));
        StandIns.waitFor(() -> !names(list).contains(name), 20000);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items of any other type map to null, so positions in this list still equal adapter
            // indexes.
            names.add(item instanceof ContactPeople ? ((ContactPeople) item).getPerson_name()
                    : item instanceof ContactDepartment ? ((ContactDepartment) item).getFull_name()
                    : item instanceof ContactOption ? ((ContactOption) item).getName() : null);
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // A fresh row is built with a null convertView and passed as the clicked view; the
        // position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(android.app.Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Every TextView adds a bar, empty ones included, so texts and text give one bar per
            // text view found.
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            // Children are visited depth first in child order, so the joined text follows the
            // structure of the view tree.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static View viewWithText(View v, String text) {
        // Only a visible TextView whose text matches exactly counts; the first match in
        // depth-first order is returned, or null when none matches.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives the own-profile flow end to end under Robolectric. Each screen the flow opens is found
 * among the started intents of the screen before it, built by hand, and its result is handed back
 * with receiveResult, so the profile sees what the editor, camera and cropper return. The helpers
 * find profile rows by their label, search view trees for text, and read a user's detail from the
 * server as another user, so the test checks both the screen and what was stored.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.testing.QrImage;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.CropHelper;
import com.welbefen.kit.internal.common.EditAccountChangeItemActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The "me" tab's own profile (MySettingActivity, then the kit's ContactDetailMeActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * From the "me" tab open my profile, change my office phone (an empty value is refused),
     * take a new avatar photo, and show my QR code (it reads as my user id and login name).
     */
    @Test
    public void viewAndEditMyProfileAndQrCode() throws Exception {
        Activity me = SignIn.tabPage("wangwu", "654321", "me");
        me.findViewById(R.id.my_setting_title_head_img).performClick();
        // The profile is built from the intent the me page recorded. Every later hop in this test
        // is built the same way, from the intent the previous screen started.
        final ContactDetailMeActivity profile = Robolectric.buildActivity(ContactDetailMeActivity.class,
                started(me, ContactDetailMeActivity.class)).setup().get();
        // The rows appear only after data loads, and row returns null until then, so the wait
        // covers both rows the test clicks later.
        StandIns.waitFor(() -> row(profile, "办公电话") != null && row(profile, "我的二维码") != null, 20000);

        row(profile, "办公电话").performClick();
        Intent edit = started(profile, EditAccountChangeItemActivity.class);
        final Activity editor = Robolectric.buildActivity(EditAccountChangeItemActivity.class, edit).setup().get();
        // The first save is clicked with the field still empty, which the editor refuses with a
        // toast naming the field.
        editor.findViewById(com.welbefen.kit.R.id.title_right_button).performClick();
        assertEquals(editor.getString(com.welbefen.kit.R.string.mx_kc_edit_empty, "办公电话"), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(com.welbefen.kit.R.id.mx_edit_item_value)).setText("010-88886666");
        editor.findViewById(com.welbefen.kit.R.id.title_right_button).performClick();
        StandIns.waitFor(editor::isFinishing, 20000);
        // Hands the editor's result code and intent back to the profile, so its row shows the new
        // number.
        shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(text(row(profile, "办公电话")).contains("010-88886666"));

        // External storage is set to mounted before the photo is taken; the camera intent's output
        // Uri is then written to as a plain file path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row(profile, "头像").performClick();
        // Item 0 of the avatar dialog is chosen; what it starts must be the image capture action
        // checked below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Null takes the last started intent of any kind, because the camera intent names an
        // action rather than a component.
        Intent camera = started(profile, null);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Acts as the camera: an 800x600 blue PNG is written to the path of the EXTRA_OUTPUT Uri,
        // and RESULT_OK comes back with no data, so the profile must read the photo from that
        // path.
        try (FileOutputStream out = new FileOutputStream(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = started(profile, CropHelper.CropActivity.class);
        Activity cropper = Robolectric.buildActivity(CropHelper.CropActivity.class, crop).setup().get();
        // The cropper's confirm button is found by its label text, not by an id.
        withText(cropper.getWindow().getDecorView(), cropper.getString(com.welbefen.kit.R.string.mx_ok)).performClick();
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload is checked on the server: the avatar_url in the detail fetched by the other
        // user must become non-empty.
        StandIns.waitFor(() -> !"".equals(person("wangwu").getString("avatar_url")), 20000);

        row(profile, "我的二维码").performClick();
        Activity qr = Robolectric.buildActivity(ContactDetailMeQRActivity.class,
                started(profile, ContactDetailMeQRActivity.class)).setup().get();
        assertEquals("王五", ((TextView) qr.findViewById(com.welbefen.kit.R.id.user_name)).getText().toString());
        // QrImage reads the QR image back to text, which must carry user id 1003 and the login
        // name.
        assertEquals("qr_add_friend?user_id=1003&login_name=wangwu",
                QrImage.text((ImageView) qr.findViewById(com.welbefen.kit.R.id.user_qr_image)));

        JSONObject onServer = person("wangwu");
        assertEquals("010-88886666", onServer.getString("workvoice"));
    }

    /** How another user sees this person's detail. */
    private static JSONObject person(String login) {
        // Only two logins are mapped: the edited one to 1003, and any other to 1001.
        int id = "wangwu".equals(login) ? 1003 : 1001;
        // The detail is fetched as a different user, so the values checked are the ones others
        // see, not the editor's local copy.
        return JSON.parseObject(StandIns.kit().callAs("lisi", "GET", "/api/v1/users/" + id + "/detail"));
    }

    /** The last screen of this kind (any, for null) started, for a result or not. */
    private static Intent started(Activity any, Class<?> screen) {
        Intent found = null;
        // Drains every recorded start, for a result or not, and keeps the last match. Drained
        // intents are gone, so each hop must be read once. Returns null when nothing matched.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(any).getNextStartedActivityForResult()) != null; ) {
            // Intents with no component, such as action-only ones, match only when screen is null.
            if (screen == null || (next.intent.getComponent() != null
                    && screen.getName().equals(next.intent.getComponent().getClassName()))) {
                found = next.intent;
            }
        }
        return found;
    }

    /** The profile row whose label is this name. */
    private static View row(Activity profile, String name) {
        ViewGroup rows = (ViewGroup) profile.findViewById(com.welbefen.kit.R.id.detail_content_container);
        // A missing container gives null instead of an exception, which lets waitFor poll before
        // the screen is filled.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i).findViewById(com.welbefen.kit.R.id.item_container);
            TextView label = (TextView) rows.getChildAt(i).findViewById(com.welbefen.kit.R.id.item_name);
            // startsWith also matches labels that have extra text after the name, and the first
            // match wins. The clickable item_container is returned, not the label.
            if (label != null && label.getText().toString().startsWith(name)) {
                return row;
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        // Depth-first search for the first TextView whose text equals the string exactly;
        // contentEquals also compares styled CharSequence text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Flattens a view tree into its texts, with '|' after each child. For example, a row with a
     * label and a value gives "label|value|", so contains can find the value. Views that are
     * neither text nor group give "".
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return sb.toString();
    }
}

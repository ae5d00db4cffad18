/*
 * Checks that resources reached through R behave as the code expects: a loading dialog built with
 * only a message shows that message and hides its cancel view, and the process status names read
 * from resources map to fixed codes. Each test builds its own resumed activity to serve as the
 * context.
 */
package com.dortefen.crm.qudao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ProcessStatusHelper;
import com.dortefen.crm.qudao.view.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Layouts and strings reached through R, as the dialogs and the CSC follow-up screen use them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

    @Test
    public void loadingDialogInflatesAndHidesCancelWhenNotCancelable() {
        // setup() drives the activity through create, start and resume, so it can host a dialog
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No cancelable flag is set on the builder, so the expected hidden cancel view rests on
        // the builder's default.
        LoadingDialog dialog = new LoadingDialog.Builder(activity).setMessage("loading").create();
        dialog.show();
        // The lookup runs only after show(), so the layout is in place even if the dialog sets its
        // content view while being shown.
        TextView message = (TextView) dialog.findViewById(R.id.loading_message_txt);
        assertEquals("loading", message.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.loading_cancel).getVisibility());
    }

    @Test
    public void processStatusNamesMapToTheirCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> names = ProcessStatusHelper.getStatusNames(activity);
        // Later indexes into the list assume exactly four names.
        assertEquals(4, names.size());
        assertEquals("100100", ProcessStatusHelper.getStatusCode(activity, names.get(0)));
        assertEquals("100300", ProcessStatusHelper.getStatusCode(activity, names.get(2)));
        // A name that matches none of the status names is not an error: it falls back to "100400".
        assertEquals("100400", ProcessStatusHelper.getStatusCode(activity, "unknown"));
        assertTrue(names.get(1).length() > 0);
    }
}

package com.dortefen.crm.qudao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.CaptchaHelper;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs a user in through the real login screen against the stand-ins, so the session values the
 * screens read are in the prefs; crmHome also goes on from the main tabs' CRM entry to the CRM
 * home screen, as a user does; kit signs in to the messaging kit alone, from its own entry.
 */
public final class SignIn {

    private SignIn() {
    }

    /**
     * Signs the user in to the messaging kit only, through MXKit.loginMXKit as the app calls it,
     * and returns once the kit reports success.
     */
    public static void kit(String loginName, String password) throws Exception {
        StandIns.start();
        final boolean[] done = new boolean[1];
        MXKit.getInstance().loginMXKit(RuntimeEnvironment.getApplication(), loginName, password,
                new MXKit.MXKitLoginListener() {
                    public void onSuccess() {
                        done[0] = true;
                    }

                    public void onFail(MXError error) {
                        throw new AssertionError("kit login refused: " + (error == null ? null : error.getMessage()));
                    }

                    public void onSMSVerify() {
                        throw new AssertionError("kit login asks for an SMS code");
                    }
                });
        StandIns.waitFor(() -> done[0], 20000);
    }

    /** Signs in and returns the intent of the screen the login opened (the main tabs). */
    public static Intent as(String userName, String password) throws Exception {
        StandIns.start();
        final CRMLoginActivity login = Robolectric.buildActivity(CRMLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText(userName);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        ((EditText) login.findViewById(R.id.verify_code_edit)).setText(CaptchaHelper.getInstance().getCode());
        login.findViewById(R.id.login_btn).performClick();
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Signs in and returns the page of the main tabs with this tag ("chat", "contacts", "me", ...),
     * created and resumed from the tab's own intent (Robolectric's TabHost starts no tab pages).
     */
    public static Activity tabPage(String userName, String password, String tag) throws Exception {
        Activity host = Robolectric.buildActivity(ClientTabActivity.class, as(userName, password)).setup().get();
        TabHost tabHost = (TabHost) host.findViewById(android.R.id.tabhost);
        Intent page = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
        return Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class),
                page).setup().get();
    }

    /**
     * Signs in, taps the CRM tab of the main tabs (its permission check runs against the
     * stand-in) and returns the CRM home screen it opens, created and resumed.
     */
    public static CrmClientActivity crmHome(String userName, String password) throws Exception {
        final Activity host = Robolectric.buildActivity(ClientTabActivity.class, as(userName, password)).setup().get();
        // Robolectric's TabHost shadow handles setCurrentTabByTag itself; a tap on a tab indicator
        // reaches MenuTabHost.setCurrentTab with the tab's index (the CRM tab is the third).
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        return Robolectric.buildActivity(CrmClientActivity.class, started(host, CrmClientActivity.class)).setup().get();
    }

    /**
     * Waits until the activity has started a screen of this class and returns its intent; screens
     * started in between (e.g. the gesture lock the kit's lifecycle hook may ask for) are passed over.
     */
    public static Intent started(final Activity from, final Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        StandIns.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }
}

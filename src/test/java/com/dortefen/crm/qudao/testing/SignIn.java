package com.dortefen.crm.qudao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;

import org.robolectric.Robolectric;

/**
 * Signs a user in through the real login screen against the stand-ins, so the session values the
 * screens read are in the prefs; crmHome also goes on from the main tabs' CRM entry to the CRM
 * home screen, as a user does.
 */
public final class SignIn {

    private SignIn() {
    }

    /** Signs in and returns the intent of the screen the login opened (the main tabs). */
    public static Intent as(String userName, String password) throws Exception {
        StandIns.start();
        final CRMLoginActivity login = Robolectric.buildActivity(CRMLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText(userName);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Signs in, taps the CRM tab of the main tabs (its permission check runs against the
     * stand-in) and returns the CRM home screen it opens, created and resumed.
     */
    public static CrmClientActivity crmHome(String userName, String password) throws Exception {
        Intent tabs = as(userName, password);
        final Activity host = Robolectric.buildActivity(ClientTabActivity.class, tabs).setup().get();
        TabHost tabHost = (TabHost) host.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("crm");
        StandIns.waitFor(() -> {
            Intent next = shadowOf(host).peekNextStartedActivity();
            return next != null && CrmClientActivity.class.getName().equals(next.getComponent().getClassName());
        }, 20000);
        return Robolectric.buildActivity(CrmClientActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }
}

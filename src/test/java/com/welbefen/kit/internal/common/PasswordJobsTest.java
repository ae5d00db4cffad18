/*
 * Drives the change-password screen that MXAPI.changePassword starts, and the reset page that
 * resetPassword opens, for one signed-in account. change starts the screen, builds it from the
 * captured Intent, fills the three fields and submits. signsIn runs a separate kit login and
 * reports whether it succeeded. The order of steps matters: a mismatched repeat fails on the
 * device, a wrong current password fails on the server, and a correct change finishes the screen.
 * The password is then set back, so later sign-ins with the original password still work.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing and resetting the kit password through MXAPI (no screen of the app offers them). */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    /**
     * Change the password (a mistyped repeat and a wrong current password are refused), sign
     * in with the new one, change it back; the reset opens the server's reset page.
     */
    @Test
    public void changeAndResetThePassword() throws Exception {
        Activity home = SignIn.tabPage("lisi", "123456", "chat");
        change(home, "123456", "Qd2017!", "Qd2017?");
        // The toast is checked without waiting, because the mismatch is caught on the device
        // before any request is sent.
        assertEquals(home.getString(R.string.mx_kit_change_password_mismatch), ShadowToast.getTextOfLatestToast());
        Activity screen = change(home, "654321", "Qd2017!", "Qd2017!");
        StandIns.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // After a refusal from the server, the screen stays open for another try.
        assertTrue(!screen.isFinishing());
        final Activity done = change(home, "123456", "Qd2017!", "Qd2017!");
        StandIns.waitFor(done::isFinishing, 20000);
        // Only a real login with the new password proves the change reached the server.
        assertTrue(signsIn(home, "Qd2017!"));
        final Activity back = change(home, "Qd2017!", "123456", "123456");
        StandIns.waitFor(back::isFinishing, 20000);

        // resetPassword prefixes the configured server host to the path and opens the result in
        // MXWebActivity.
        MXAPI.getInstance(home).resetPassword(home, "/password/reset");
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MXKit.getInstance().getKitConfiguration().getServerHost() + "/password/reset",
                web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /** Opens the change-password screen through MXAPI and submits it. */
    private static Activity change(Activity from, String current, String fresh, String repeat) {
        // getNextStartedActivity removes each entry it returns, so the empty loop drains older
        // starts. The next read then returns the screen this changePassword call opens.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // earlier starts
        }
        MXAPI.getInstance(from).changePassword(from);
        Activity screen = Robolectric.buildActivity(SystemChangePasswordActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.mx_password_current)).setText(current);
        ((EditText) screen.findViewById(R.id.mx_password_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.mx_password_confirm)).setText(repeat);
        screen.findViewById(R.id.mx_password_submit).performClick();
        return screen;
    }

    private static boolean signsIn(Activity context, String password) throws Exception {
        final Boolean[] result = new Boolean[1];
        // A one-element Boolean array lets the anonymous listener hand its result to the test
        // thread. It stays null until a callback fires, and an SMS verification step counts as a
        // failed sign-in.
        MXKit.getInstance().loginMXKit(context, "lisi", password, new MXKit.MXKitLoginListener() {
            public void onSuccess() {
                result[0] = true;
            }

            public void onFail(MXError error) {
                result[0] = false;
            }

            public void onSMSVerify() {
                result[0] = false;
            }
        });
        StandIns.waitFor(() -> result[0] != null, 20000);
        return result[0];
    }
}

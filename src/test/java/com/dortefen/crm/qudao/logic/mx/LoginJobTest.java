/*
 * Signs in from CRMLoginActivity against servers that StandIns starts before each test. The tests
 * fill the user name, password and captcha fields and tap the login button. Success is an intent
 * for ClientTabActivity with a token saved in PrefsUtil. Refusals show as the latest AlertDialog's
 * message.
 */
package com.dortefen.crm.qudao.logic.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.CaptchaHelper;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.MXKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user signs in to the channel CRM and the messaging kit from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void startServers() throws Exception {
        StandIns.start();
    }

    @Test
    public void signingInOpensTheMainTabs() throws Exception {
        ActivityController<CRMLoginActivity> controller = Robolectric.buildActivity(CRMLoginActivity.class).setup();
        final CRMLoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        ((EditText) login.findViewById(R.id.verify_code_edit)).setText(CaptchaHelper.getInstance().getCode());
        login.findViewById(R.id.login_btn).performClick();

        // Peek rather than get leaves the intent queued, so the next line reads the same one.
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertNotNull("no screen after login", next);
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(PrefsUtil.getString("com.dortefen.crm.token"));
    }

    /** An empty user name and a wrong captcha code are refused on the spot, a wrong password by the server. */
    @Test
    public void emptyNameAndWrongPasswordAreRefused() throws Exception {
        final CRMLoginActivity login = Robolectric.buildActivity(CRMLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("");
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // Idling the main looper with no wait shows the dialog; the empty-name check is made on
        // the spot, before any server call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入用户名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) login.findViewById(R.id.username_edit)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        ((EditText) login.findViewById(R.id.verify_code_edit)).setText(CaptchaHelper.getInstance().getCode() + "x");
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) login.findViewById(R.id.password_edit)).setText("654321");
        ((EditText) login.findViewById(R.id.verify_code_edit)).setText(CaptchaHelper.getInstance().getCode());
        login.findViewById(R.id.login_btn).performClick();
        StandIns.waitFor(() -> "用户名或密码错误".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
        // After the server's refusal, no screen is started and the token stays empty.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", PrefsUtil.getString("com.dortefen.crm.token"));
    }
}

package com.welbefen.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The kit's session: set up, prepare, sign in (password, SMS code, stored token), sign out and
 * lose the session, each from the kit's entry the app calls (MXKit, MXAPI).
 */
@RunWith(RobolectricTestRunner.class)
public class KitSessionJobsTest {

    /**
     * The Robolectric application, used as context and for resources in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a login reported. */
    static final class Login implements MXKit.MXKitLoginListener {
        /**
         * Volatile because the kit calls back on other threads while the test thread polls.
         */
        volatile boolean success, failed;
        volatile MXError error;

        public void onSuccess() {
            success = true;
        }

        public void onFail(MXError e) {
            failed = true;
            error = e;
        }

        /**
         * An SMS verification request counts as a failure, so tests waiting on a plain login do
         * not hang.
         */
        public void onSMSVerify() {
            failed = true;
        }

        /**
         * True after any outcome; StandIns.waitFor uses it as the stop condition.
         */
        boolean done() {
            return success || failed;
        }
    }

    @Test
    public void theAppConfiguresTheKitFromItsSettings() {
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        assertEquals(app.getString(R.string.client_conf_http_host), config.getServerHost());
        assertEquals(app.getString(R.string.client_conf_push_host), config.getPushHost());
        // The client id is fixed at "2" instead of coming from a resource.
        assertEquals("2", config.getAppClientId());
        assertTrue(config.getDownloadFileRoot(), config.getDownloadFileRoot().endsWith("/welbefen/download/"));
        // The download root must already exist as a directory once the app has configured the kit.
        assertTrue(new File(config.getDownloadFileRoot()).isDirectory());
        assertEquals(app.getPackageName() + ".permission.SIGNIGNATURE", MXKit.getInstance().getAppSignaturePermission());
    }

    @Test
    @Config(shadows = ShadowAssetListing.class)
    public void preparingResourcesReadiesTheDatabasesCopiesTheBundledAppsAndRestoresTheHosts() throws Exception {
        StandIns.start();
        // the app starts again: the kit's hosts come from the settings once more
        app.onCreate();
        assertEquals(app.getString(R.string.client_conf_http_host), MXKit.getInstance().getKitConfiguration().getServerHost());
        // StringBuffer because the listener may append from another thread.
        final StringBuffer events = new StringBuffer();
        MXKit.getInstance().prepareResource(app, false, new MXKit.MXKitPrepareResourceListener() {
            public void onProcessing(String text) {
            }

            public void onFail() {
                events.append("fail");
            }

            public void onComplete() {
                events.append("complete");
            }
        });
        // The first event ends the wait, and the check below requires it to be exactly one
        // "complete".
        StandIns.waitFor(() -> events.length() > 0, 20000);
        assertEquals("complete", events.toString());
        assertTrue(AppUtils.isDatabaseReady());
        // Two databases must be ready: the default one and the named ciphered conversation
        // database.
        assertTrue(AppUtils.isDatabaseReady("CONVERSATION_CIPHERED.db"));
        String apps = MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore/plugin/apps/";
        assertTrue(new File(apps + "qd_handbook/www/index.html").isFile());
        assertTrue(new File(apps + "mx_dignostic/android/config.properties").isFile());
        assertEquals(StandIns.kit().baseUrl(), MXKit.getInstance().getKitConfiguration().getServerHost());
        assertEquals(StandIns.kit().pushUrl(), MXKit.getInstance().getKitConfiguration().getPushHost());
    }

    @Test
    public void aPasswordSignsInAndAWrongOneIsRefused() throws Exception {
        StandIns.start();
        Login wrong = new Login();
        MXKit.getInstance().loginMXKit(app, "zhangsan", "12345", wrong);
        StandIns.waitFor(wrong::done, 20000);
        // The server's refusal text reaches the listener unchanged.
        assertEquals("用户名或密码错误", wrong.error.getMessage());
        // A refused password must leave no signed-in state behind.
        assertFalse(AppUtils.isLoggedIn(app));

        Login right = new Login();
        MXKit.getInstance().loginMXKit(app, "zhangsan", "123456", right);
        StandIns.waitFor(right::done, 20000);
        assertTrue(right.success);
        assertTrue(AppUtils.isLoggedIn(app));
        // The cached user and the API's current user must both describe the account just signed
        // in.
        assertEquals("zhangsan", DataCache.getInstance().getCurrentUser().getLogin_name());
        assertEquals("张三", MXAPI.getInstance(app).currentUser().getName());
        // the licence (valid_modules) grants no module
        assertFalse(PreferenceHelper.getInstance(app).isMailEnabled());
    }

    @Test
    public void withoutANetworkTheLoginFailsAtOnce() throws Exception {
        StandIns.start();
        // With no active network the kit must fail before any request is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Login login = new Login();
        MXKit.getInstance().loginMXKit(app, "zhangsan", "123456", login);
        StandIns.waitFor(login::done, 20000);
        // -1 is the error code asserted for the no-network case; its message comes from the app's
        // resources.
        assertEquals(-1, login.error.getErrors());
        assertEquals(app.getString(R.string.mx_error_no_network), login.error.getMessage());
        assertFalse(AppUtils.isLoggedIn(app));
    }

    @Test
    public void anSmsCodeSignsIn() throws Exception {
        StandIns.start();
        final StringBuffer sent = new StringBuffer();
        MXAPI.getInstance(app).requestSMSVerifyCode("13900000002", new MXApiCallback() {
            public void onLoading() {
            }

            public void onSuccess() {
                sent.append("sent");
            }

            public void onFail(MXError error) {
                sent.append(error.getMessage());
            }
        });
        StandIns.waitFor(() -> sent.length() > 0, 20000);
        assertEquals("sent", sent.toString());

        Login login = new Login();
        MXKit.getInstance().loginMXKitWithSMSCode(app, "13900000002", StandIns.kit().smsCodeSentTo("13900000002"), login);
        StandIns.waitFor(login::done, 20000);
        assertTrue(login.success);
        // The phone number signs in as lisi, so the SMS login picks the account by phone, not by
        // name.
        assertEquals("lisi", DataCache.getInstance().getCurrentUser().getLogin_name());
    }

    @Test
    public void theStoredTokenSignsInAgain() throws Exception {
        // Signs in once so that a token is stored for the token login below.
        SignIn.kit("wangwu", "654321");
        // Lets work from the first sign-in finish before signing in again.
        StandIns.settle();
        Login again = new Login();
        MXKit.getInstance().loginMXKitWithToken(app, again);
        StandIns.waitFor(again::done, 20000);
        assertTrue(again.success);
        assertEquals("wangwu", DataCache.getInstance().getCurrentUser().getLogin_name());
    }

    @Test
    public void loggingOutEndsTheSession() throws Exception {
        SignIn.kit("wangwu", "654321");
        // A one-element array so the lambda can set a flag the test thread reads.
        final boolean[] loggedOut = new boolean[1];
        MXKit.getInstance().logout(app, () -> loggedOut[0] = true);
        StandIns.waitFor(() -> loggedOut[0], 20000);
        assertFalse(AppUtils.isLoggedIn(app));
        // Logging out clears both the login flag and the cached current user.
        assertNull(DataCache.getInstance().getCurrentUser());

        Login again = new Login();
        MXKit.getInstance().loginMXKitWithToken(app, again);
        StandIns.waitFor(again::done, 20000);
        // The token from before the logout must no longer sign in.
        assertFalse(again.success);
    }

    @Test
    public void loggingOutDropsTheUsersCircleDrafts() throws Exception {
        SignIn.kit("wangwu", "654321");
        // Drafts are stored per identity id, so the id is read while the user is still signed in.
        int identity = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        PreferenceDatabase.getInstance(app).setCircleReplyDraft("明天再回复", identity);
        assertEquals("明天再回复", PreferenceDatabase.getInstance(app).getCircleReplyDraft(identity));
        final boolean[] loggedOut = new boolean[1];
        MXKit.getInstance().logout(app, () -> loggedOut[0] = true);
        StandIns.waitFor(() -> loggedOut[0], 20000);
        assertNull(PreferenceDatabase.getInstance(app).getCircleReplyDraft(identity));
    }

    @Test
    public void aSessionTheServerEndedCallsTheConflictListener() throws Exception {
        SignIn.kit("lisi", "123456");
        StandIns.settle();
        // The server drops lisi's sessions, so the stored token no longer works.
        StandIns.kit().endSessions("lisi");
        // the app starts again with the stored token: its requests are refused, and so is the
        // refresh of the token
        MXKit.getInstance().loginMXKitWithToken(app, new Login());
        // The kit reacts by starting an activity on the application, not on any screen, so the
        // wait polls the application's queue.
        StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), next.getComponent().getClassName());
        // The action "finish" and the error message extra tell the tab screen to close with that
        // text.
        assertEquals("finish", next.getAction());
        assertEquals("登录已失效，请重新登录", next.getStringExtra("error_message"));
        assertFalse(AppUtils.isLoggedIn(app));
        // The stored token is removed too, so a later token login cannot reuse it.
        assertNull(PreferenceDatabase.getInstance(app).getUserToken());
    }

    @Test
    public void aRequestWithAnExpiredTokenRefreshesIt() throws Exception {
        SignIn.kit("zhangsan", "123456");
        StandIns.settle();
        String expired = PreferenceDatabase.getInstance(app).getUserToken().getAccess_token();
        // Expires the stored token on the server, so the next request is refused and a refresh is
        // needed.
        StandIns.kit().expireTokens();
        Identify first = new Identify();
        MXAPI.getInstance(app).invokeRequest("GET", "/api/v1/users/identify", null, null, null, first);
        StandIns.settle();
        // The request that met the expired token does not deliver a body to its callback.
        assertNull(first.body);
        // The stored access token was replaced, and the user stays signed in.
        assertNotEquals(expired, PreferenceDatabase.getInstance(app).getUserToken().getAccess_token());
        assertTrue(AppUtils.isLoggedIn(app));

        Identify second = new Identify();
        MXAPI.getInstance(app).invokeRequest("GET", "/api/v1/users/identify", null, null, null, second);
        StandIns.waitFor(() -> second.body != null || second.error != null, 20000);
        // A new request with the refreshed token succeeds and returns the signed-in user's data.
        assertTrue(second.body, second.body.contains("\"login_name\":\"zhangsan\""));
        // No conflict screen was started, so a refreshed token is not treated as a lost session.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /**
     * Inner class rather than static because the base callback needs the test's application
     * context.
     */
    private final class Identify extends MXRequestCallBack {
        volatile String body;
        volatile MXError error;

        Identify() {
            super(app);
        }

        public void onFailure(MXError e) {
            error = e;
        }

        public void onSuccess(String response) {
            body = response;
        }
    }
}

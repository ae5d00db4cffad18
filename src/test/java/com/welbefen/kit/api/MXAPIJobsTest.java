/*
 * Checks MXAPI.invokeRequest and the network switch against the server, as seen from a signed-in
 * device. invoke wraps one invokeRequest call in a Reply callback and blocks until onSuccess or
 * onFailure has filled a field, so each test can read the outcome in line. The first test sends a
 * form POST, a GET built from subUrls and a request to a path the server lacks. The second test
 * picks a network from the dialog that viewNetworkList shows, then calls switchNetwork directly,
 * and checks which app list the server returns in each network.
 */
package com.welbefen.kit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** MXAPI's generic authenticated request and the switch between the user's networks. */
@RunWith(RobolectricTestRunner.class)
public class MXAPIJobsTest {

    /**
     * The Robolectric application, used as the context for Reply and for requests that show no UI.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The reply of one invokeRequest. */
    private final class Reply extends MXRequestCallBack {
        /**
         * Both fields stay null until the matching callback fires. invoke polls them from the test
         * thread, so volatile makes a write from another thread visible to it.
         */
        volatile String body;
        volatile MXError error;

        Reply() {
            super(app);
        }

        public void onFailure(MXError e) {
            error = e;
        }

        public void onSuccess(String response) {
            body = response;
        }
    }

    /** Sends invokeRequest as a web page's MXCommon.api does and waits for its reply. */
    private Reply invoke(String method, String url, List<NameValuePair> params, TreeMap<String, String> headers,
                         List<String> subUrls) throws Exception {
        final Reply reply = new Reply();
        MXAPI.getInstance(app).invokeRequest(method, url, params, headers, subUrls, reply);
        // Returns as soon as either field is set. 20000 is the limit passed to the wait.
        StandIns.waitFor(() -> reply.body != null || reply.error != null, 20000);
        return reply;
    }

    @Test
    public void invokeRequestCallsTheServerAsTheSignedInUser() throws Exception {
        SignIn.kit("lisi", "123456");
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("title", "渠道政策"));
        form.add(new BasicNameValuePair("url", "http://127.0.0.1/policy"));
        TreeMap<String, String> headers = new TreeMap<String, String>();
        headers.put("Accept", "application/json");
        // A form POST with an Accept header. The server returns the created item, whose sender_id
        // must be the signed-in user's id, 1002.
        Reply added = invoke("POST", "/api/v1/collections", form, headers, null);
        assertEquals("渠道政策", JSON.parseObject(added.body).getString("title"));
        assertEquals(1002, JSON.parseObject(added.body).getIntValue("sender_id"));

        // The url is only /api/v1, and the rest of the path comes from the subUrls pieces apps and
        // mine. The reply is expected to be the app list, with more than one entry and qd_notice
        // first.
        Reply apps = invoke("GET", "/api/v1", null, null, Arrays.asList("apps", "mine"));
        JSONArray list = JSON.parseArray(apps.body);
        assertTrue(list.size() > 1);
        assertEquals("qd_notice", list.getJSONObject(0).getString("app_id"));

        Reply wrong = invoke("GET", "/api/v1/nothing", null, null, null);
        // A missing path ends in onFailure. There, getErrors carries 404 and getMessage carries
        // the server's text.
        assertEquals(404, wrong.error.getErrors());
        assertEquals("接口不存在", wrong.error.getMessage());
    }

    @Test
    public void switchingTheNetworkSendsRequestsInIt() throws Exception {
        SignIn.kit("wangwu", "654321");
        // viewNetworkList shows an AlertDialog, so it is given a set-up Activity rather than the
        // application.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MXAPI.getInstance(screen).viewNetworkList();
        AlertDialog networks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, networks.getListView().getCount());
        assertEquals("渠道合作伙伴", networks.getListView().getAdapter().getItem(1));
        // Clicking the second entry makes network 2 the current identity's network in DataCache.
        // Requests after that go to that network, which has no apps installed.
        shadowOf(networks).clickOnItem(1);
        assertEquals(2, DataCache.getInstance().getCurrentUser().getCurrentIdentity().getNetwork_id());
        // the partner network has none of the apps installed in the home network
        assertEquals("[]", invoke("GET", "/api/v1/apps/mine", null, null, null).body);

        // An unknown network id, 99, is refused with false and leaves the current network at 2.
        // Switching to 1 returns true, and the home network's apps come back.
        assertFalse(MXAPI.getInstance(app).switchNetwork(app, 99));
        assertEquals(2, DataCache.getInstance().getCurrentUser().getCurrentIdentity().getNetwork_id());
        assertTrue(MXAPI.getInstance(app).switchNetwork(app, 1));
        assertTrue(JSON.parseArray(invoke("GET", "/api/v1/apps/mine", null, null, null).body).size() > 1);
    }
}

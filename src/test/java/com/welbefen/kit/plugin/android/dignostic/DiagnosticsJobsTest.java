/*
 * Checks that the diagnostics screen, opened from the app center, uploads the kit's log file to
 * the kit server. The test turns on the debug flag and posts a chat message so the log has
 * content, then counts the log entries already on the server. It builds the diagnostics activity
 * from the intent the app center tap returns and clicks upload. It then polls the server until the
 * count grows and checks that the first entry is the kit log with a nonzero size.
 */
package com.welbefen.kit.plugin.android.dignostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dortefen.crm.qudao.testing.AppCenterPage;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.AppPreferenceFlags;
import com.welbefen.kit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The diagnostics app of the app center sends the kit's log to the kit server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetListing.class)
public class DiagnosticsJobsTest {

    @Test
    public void diagnosticsUploadsTheKitLog() throws Exception {
        StandIns.start();
        // The kit's log was switched on (MXSetting.setLogEnable in a web page); a chat message waits.
        AppPreferenceFlags.setDebugEnabled(RuntimeEnvironment.getApplication(), true);
        String chat = StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations", "user_ids", "1001");
        StandIns.kit().callAs("lisi", "POST", "/api/v1/conversations/"
                + JSON.parseObject(chat).getIntValue("conversation_id") + "/messages", "body", "日志问题");
        // The count taken here is what the wait compares against, so entries already on the server
        // cannot satisfy the wait by themselves.
        final int before = JSON.parseArray(StandIns.kit().callAs("zhangsan", "GET", "/api/v1/logs")).size();

        Activity page = AppCenterPage.open("zhangsan", "123456");
        Intent diagnostics = AppCenterPage.tap(page, "mx_dignostic");
        Activity screen = Robolectric.buildActivity(DignosticActivity.class, diagnostics).setup().get();
        screen.findViewById(R.id.mx_upload).performClick();

        // The upload runs after the click returns, so the lambda fetches the list again on each
        // poll, for up to 20000 ms.
        StandIns.waitFor(() -> JSON.parseArray(StandIns.kit().callAs("zhangsan", "GET", "/api/v1/logs")).size() > before,
                20000);
        JSONArray logs = JSON.parseArray(StandIns.kit().callAs("zhangsan", "GET", "/api/v1/logs"));
        assertEquals("mxkit.log", logs.getJSONObject(0).getString("name"));
        assertTrue(logs.getJSONObject(0).getIntValue("size") > 0);
    }
}

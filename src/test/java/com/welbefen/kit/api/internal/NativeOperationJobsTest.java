package com.welbefen.kit.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.logic.mx.activity.WorkCircleActivity;
import com.dortefen.crm.qudao.testing.AppCenterPage;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Links in the work circle that launch an app (launchApp://) or a kit function (native://), and the QR scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetListing.class)
public class NativeOperationJobsTest {

    /** lisi shares a link in the company circle (group 11); returns its title. */
    static String share(String title, String appUrl) {
        StandIns.kit().callAs("lisi", "POST", "/api/v1/circle/messages", "group_id", "11", "body", title,
                "graph", JSON.toJSONString(JSON.parseObject("{}").fluentPut("title", title)
                        .fluentPut("url", "http://handbook.example/").fluentPut("app_url", appUrl)));
        return title;
    }

    /** Taps the shared link of the circle post with this title; returns what it starts. */
    static Intent tapLink(final MXCircleActivity circle, final String title) throws Exception {
        final ListView list = (ListView) circle.findViewById(R.id.mx_kcircle_list);
        final View[] row = new View[1];
        StandIns.waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item != null && JSON.toJSONString(item).contains(title)) {
                    row[0] = adapter.getView(i, null, list);
                    return true;
                }
            }
            return false;
        }, 20000);
        AppCenterPage.forgetStarted(circle);
        row[0].findViewById(R.id.graph_attachment).performClick();
        return AppCenterPage.nextStarted(circle);
    }

    @Test
    public void circleLinksLaunchAnAppOrTheScannerWhoseResultOpens() throws Exception {
        StandIns.start();
        String chapter = share("渠道手册第3章", "launchApp://qd_handbook?chapter=3");
        String scan = share("扫码签到", "native://showScan");
        String missing = share("旧版链接", "launchApp://qd_retired");
        Activity page = AppCenterPage.open("zhangsan", "123456");
        WorkCircleActivity host = Robolectric.buildActivity(WorkCircleActivity.class,
                new Intent().putExtra("groupID", 11)).setup().get();
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();

        // launchApp://<app id>?k=v opens the app with k=v as its data and the circle as a parameter.
        Intent app = tapLink(circle, chapter);
        assertEquals(MXWebActivity.class.getName(), app.getComponent().getClassName());
        assertTrue(app.getStringExtra("MXKIT_WEB_LAUNCH_URL").endsWith("qd_handbook/www/index.html"));
        assertEquals("chapter=3", app.getStringExtra("mx_data"));
        assertTrue(app.getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS").contains("group_id=11"));

        // An app the user does not have: the link's web address opens instead.
        Intent fallback = tapLink(circle, missing);
        assertEquals(MXWebActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals("http://handbook.example/", fallback.getStringExtra("MXKIT_WEB_LAUNCH_URL"));

        // native://showScan opens the scanner; a scanned web address opens in the kit's web view.
        Intent scanner = tapLink(circle, scan);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        AppCenterPage.forgetStarted(circle);
        Robolectric.buildActivity(CaptureActivity.class,
                scanner.putExtra(CaptureActivity.EXTRA_SCAN_RESULT, "http://handbook.example/sign?day=1")).setup();
        assertEquals("http://handbook.example/sign?day=1",
                AppCenterPage.nextStarted(circle).getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }
}

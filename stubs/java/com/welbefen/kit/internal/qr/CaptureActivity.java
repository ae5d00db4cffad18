// Stand-in for the kit's camera QR scanner (a device, not available on this host): a plain screen that
// "scans" the text given to it by the intent extra "scan_result" or, without one, by the system
// property "qr.scan.result", then hands it on as a scan would: to the web page's scan listener when one
// waits, else an http(s) text opens in the kit's web view. With no text it closes without a result.
package com.welbefen.kit.internal.qr;

import android.app.Activity;
import android.os.Bundle;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.web.WebManager;

public class CaptureActivity extends Activity {

    public static final String EXTRA_SCAN_RESULT = "scan_result";

    private static Activity launchActivity;

    public static void setLaunchActivity(Activity activity) {
        launchActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
        if (text == null) {
            text = System.getProperty("qr.scan.result");
        }
        if (text != null) {
            WebManager webManager = MXUIEngine.getInstance().getWebManager();
            WebManager.ScanListener listener = webManager == null ? null : webManager.getScanListener();
            if (listener != null) {
                listener.onScanResult(text);
            } else if (text.startsWith("http://") || text.startsWith("https://")) {
                Activity from = launchActivity != null ? launchActivity : this;
                MXAPI.getInstance(from).startMXWebView(from, text, "", true, true, true);
            }
        }
        launchActivity = null;
        finish();
    }
}

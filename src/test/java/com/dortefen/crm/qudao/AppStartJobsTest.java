package com.dortefen.crm.qudao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process start sets up the SDKs and the messaging kit from the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    @Test
    public void processStartConfiguresTheSdksAndTheKit() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MisApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(app.getString(R.string.client_app_client_id), MXKit.getInstance().getKitConfiguration().getAppClientId());
        assertTrue(MXKit.getInstance().getKitConfiguration().getSdCardFolder().endsWith(app.getString(R.string.client_conf_sdcard_root)));
        // The kit's screens report to the app's lifecycle callbacks, which style their status bar.
        Activity kitScreen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(app.getResources().getColor(R.color.mx_black), kitScreen.getWindow().getStatusBarColor());
    }
}

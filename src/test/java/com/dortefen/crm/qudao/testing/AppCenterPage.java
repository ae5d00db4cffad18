package com.dortefen.crm.qudao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.activity.AppCenterActivity;
import com.dortefen.crm.qudao.logic.mx.loading.activity.SplashActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app center tab of the main screen, as a user reaches it: the app starts (its splash installs
 * the apps bundled in the assets), the user signs in and opens the tab. Tests using it need
 * {@code @Config(shadows = ShadowAssetListing.class)}.
 */
public final class AppCenterPage {

    /** The main screen holding the tab, of the last open. */
    public static Activity host;

    private AppCenterPage() {
    }

    public static Activity open(String user, String password) throws Exception {
        StandIns.start();
        sdCard();
        // The kit's folders keep the paths of the JVM's first test (a static of its configuration):
        // the apps an earlier test installed there go, as for a newly installed app.
        deleteTree(new File(MXKit.getInstance().getKitConfiguration().getAppStoreHome(), "appstore"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIns.waitFor(() -> AppCenterManager.isPluginAppInstalled(RuntimeEnvironment.getApplication(),
                "qd_handbook"), 10000);
        host = Robolectric.buildActivity(ClientTabActivity.class, SignIn.as(user, password)).setup().get();
        TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
        final Activity page = Robolectric.buildActivity(AppCenterActivity.class,
                shadowOf(shadowOf(tabs).getSpecByTag("appcenter")).getContentAsIntent()).setup().get();
        // The server's list and the CRM's list of visible apps arrive on their own.
        StandIns.waitFor(() -> appIds(page).contains("qd_handbook") && appIds(page).contains("qd_notice"), 20000);
        return page;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    /** The phone's SD card is in and has room for downloads. */
    public static void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    public static GridView grid(Activity page) {
        return (GridView) page.findViewById(R.id.mx_gridview);
    }

    /** The apps shown, in order (without the empty cells that fill the last row). */
    public static List<String> appIds(Activity page) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid(page).getAdapter().getCount(); i++) {
            AppInfo app = (AppInfo) grid(page).getAdapter().getItem(i);
            if (!app.isPlaceHolder()) {
                ids.add(app.getApp_id());
            }
        }
        return ids;
    }

    public static AppInfo app(Activity page, String appId) {
        return (AppInfo) grid(page).getAdapter().getItem(appIds(page).indexOf(appId));
    }

    public static View cell(Activity page, String appId) {
        return grid(page).getAdapter().getView(appIds(page).indexOf(appId), null, grid(page));
    }

    /** Taps the app's cell (what it starts is left to nextStarted). */
    public static void press(Activity page, String appId) {
        forgetStarted(page);
        int position = appIds(page).indexOf(appId);
        grid(page).performItemClick(cell(page, appId), position, position);
    }

    /** Taps the app's cell and returns the screen it starts (waiting for the server if need be). */
    public static Intent tap(Activity page, String appId) throws Exception {
        press(page, appId);
        return nextStarted(page);
    }

    /** Screens started before (e.g. by the sign-in) are not the ones a tap starts. */
    public static void forgetStarted(Activity page) {
        while (shadowOf(page).getNextStartedActivity() != null) {
            // dropped
        }
    }

    public static Intent nextStarted(final Activity page) throws Exception {
        StandIns.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 20000);
        return shadowOf(page).getNextStartedActivity();
    }

    public static AlertDialog dialog() throws Exception {
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                20000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}

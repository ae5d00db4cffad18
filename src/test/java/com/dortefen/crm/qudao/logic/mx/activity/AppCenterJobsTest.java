package com.dortefen.crm.qudao.logic.mx.activity;

import static com.dortefen.crm.qudao.testing.AppCenterPage.appIds;
import static com.dortefen.crm.qudao.testing.AppCenterPage.cell;
import static com.dortefen.crm.qudao.testing.AppCenterPage.dialog;
import static com.dortefen.crm.qudao.testing.AppCenterPage.forgetStarted;
import static com.dortefen.crm.qudao.testing.AppCenterPage.grid;
import static com.dortefen.crm.qudao.testing.AppCenterPage.nextStarted;
import static com.dortefen.crm.qudao.testing.AppCenterPage.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.testing.AppCenterPage;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.Md5Utils;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.plugin.android.dignostic.DignosticActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app center tab of the main screen lists the user's apps (the CRM hides the ones it does
 * not list) and launches, installs and upgrades them, against the kit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetListing.class)
public class AppCenterJobsTest {

    @Test
    public void listsMyAppsWithoutTheHiddenOnesAndLaunchesPluginAndWebApps() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        List<String> ids = appIds(page);
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList("qd_crm", "qd_notice", "qd_handbook",
                "mx_dignostic", "qd_tools", "qd_report")));
        // The CRM does not list qd_exam for zhangsan: the kit's app is hidden.
        assertFalse(ids.contains("qd_exam"));

        // A bundled html5 plugin opens its installed page with its own settings.
        Intent web = tap(page, "qd_handbook");
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("MXKIT_WEB_LAUNCH_URL");
        assertTrue(url, url.startsWith("file://") && url.endsWith("qd_handbook/www/index.html"));
        assertTrue(new File(url.substring("file://".length())).isFile());
        assertTrue(((AppConfig) web.getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG")).isHideOptionMenu());

        // A native plugin starts its launcher, the diagnostics screen.
        assertEquals(DignosticActivity.class.getName(), tap(page, "mx_dignostic").getComponent().getClassName());

        // A web app opens its page on the kit's server.
        Intent notice = tap(page, "qd_notice");
        assertEquals(MXKit.getInstance().getKitConfiguration().getServerHost() + "/apps/qd_notice/index.html",
                notice.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /**
     * Taps the Android app, accepts the install or upgrade it offers and returns the package handed
     * to the system installer, which then installs it.
     */
    static File installApk(Activity page) throws Exception {
        int position = appIds(page).indexOf("qd_tools");
        grid(page).performItemClick(cell(page, "qd_tools"), position, position);
        AlertDialog ask = dialog();
        forgetStarted(page);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dortefen.crm.tools";
        installed.versionCode = AppCenterPage.app(page, "qd_tools").getVersion_code();
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(page.getPackageManager()).installPackage(installed);
        return new File(install.getData().getPath());
    }

    @Test
    public void installsAnAndroidAppThroughTheSystemInstallerAndLaunchesItWithTheSsoToken() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        // The package is downloaded, checked against the fingerprint and handed to the installer.
        File apk = installApk(page);
        assertTrue(apk.getPath(), apk.isFile());

        // Once installed, a tap starts it with a single sign-on token.
        Intent launch = tap(page, "qd_tools");
        assertEquals("com.dortefen.crm.tools/.MainActivity", launch.getComponent().flattenToShortString());
        assertNotNull(launch.getStringExtra("mx_sso_token"));
    }

    /** Taps the app and accepts the install/upgrade it offers; waits until that version is installed. */
    static void installFromTap(Activity page, final String appId, final int version) throws Exception {
        int position = appIds(page).indexOf(appId);
        grid(page).performItemClick(cell(page, appId), position, position);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> AppCenterManager.getAPPVsrsionCode(page, appId) == version, 20000);
    }

    /** The user comes back to the app center later: a new page loads the list from the server. */
    static Activity reopen(final Activity page, final String appId, final int version) throws Exception {
        final Activity again = Robolectric.buildActivity(AppCenterActivity.class, page.getIntent()).setup().get();
        StandIns.waitFor(() -> appIds(again).contains(appId)
                && AppCenterPage.app(again, appId).getVersion_code() == version, 20000);
        return again;
    }

    @Test
    public void installsAPluginAppAndUpgradesItByPatchRefusingAPackageWithTheWrongFingerprint() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        int first = AppCenterPage.app(page, "qd_report").getVersion_code();
        installFromTap(page, "qd_report", first);
        assertTrue(AppCenterManager.isPluginAppInstalled(page, "qd_report"));

        // A new version is released: the upgrade comes as a patch to the package installed.
        int patches = StandIns.kit().patchDownloads("qd_report");
        int second = StandIns.kit().publishAppVersion("qd_report");
        page = reopen(page, "qd_report", second);
        installFromTap(page, "qd_report", second);
        assertEquals(patches + 1, StandIns.kit().patchDownloads("qd_report"));

        // The kept package got damaged: the patched result fails the fingerprint check, is refused,
        // and the whole package of the next version is downloaded instead.
        File kept = new File(AppCenterManager.getAppPath("qd_report"), second + ".zip");
        byte[] bytes = Files.readAllBytes(kept.toPath());
        bytes[bytes.length / 3] ^= 0x5a;
        Files.write(kept.toPath(), bytes);
        int third = StandIns.kit().publishAppVersion("qd_report");
        page = reopen(page, "qd_report", third);
        installFromTap(page, "qd_report", third);
        assertEquals(patches + 2, StandIns.kit().patchDownloads("qd_report"));
        String fingerprint = JSON.parseObject(StandIns.kit().callAs("zhangsan", "GET",
                "/api/v1/apps/qd_report/upgrade")).getString("fingerprint");
        assertEquals(fingerprint, Md5Utils.md5File(new File(AppCenterManager.getAppPath("qd_report"),
                third + ".zip")));
    }

    @Test
    public void upgradesAnAndroidAppByPatchFallingBackToTheWholePackageWhenThePatchedOneIsWrong() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        File kept = installApk(page);
        // The copy kept for patches got damaged; a new version is released.
        byte[] bytes = Files.readAllBytes(kept.toPath());
        bytes[bytes.length / 2] ^= 0x5a;
        Files.write(kept.toPath(), bytes);
        int patches = StandIns.kit().patchDownloads("qd_tools");
        int next = StandIns.kit().publishAppVersion("qd_tools");
        page = reopen(page, "qd_tools", next);

        File upgrade = installApk(page);
        assertEquals(patches + 1, StandIns.kit().patchDownloads("qd_tools"));
        String fingerprint = JSON.parseObject(StandIns.kit().callAs("zhangsan", "GET",
                "/api/v1/apps/qd_tools/upgrade")).getString("fingerprint");
        assertEquals(fingerprint, Md5Utils.md5File(upgrade));
    }

    /** Presses the cell at this position and drags it over the cell at that one. */
    static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2f,
                a.getTop() + a.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, b.getLeft() + b.getWidth() / 2f,
                b.getTop() + b.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, b.getLeft() + b.getWidth() / 2f,
                b.getTop() + b.getHeight() / 2f, 0));
    }

    @Test
    public void editModeDeletesAnAddedAppAndKeepsTheDraggedOrder() throws Exception {
        final Activity page = AppCenterPage.open("zhangsan", "123456");
        GridView grid = grid(page);
        List<String> before = appIds(page);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(page, "qd_report"),
                before.indexOf("qd_report"), 0);
        try {
            // Apps installed by default have no delete button; the ones the user added do.
            assertEquals(View.GONE, cell(page, "qd_crm").findViewById(R.id.del_btn).getVisibility());
            View delete = cell(page, "qd_report").findViewById(R.id.del_btn);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIns.waitFor(() -> !appIds(page).contains("qd_report"), 20000);
            assertFalse(StandIns.kit().callAs("zhangsan", "GET", "/api/v1/apps/mine").contains("qd_report"));

            // Dragging the first app onto the third, then leaving edit mode by tapping the tab.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            List<String> shown = appIds(page);
            drag(grid, 0, 2);
            // (the app center is the fourth tab)
            ((TabHost) AppCenterPage.host.findViewById(android.R.id.tabhost)).setCurrentTab(3);
            List<String> moved = new ArrayList<String>(shown);
            moved.add(2, moved.remove(0));
            assertEquals(moved, appIds(page));
            // The order is kept: the app center opened again shows it.
            assertEquals(moved, appIds(reopen(page, moved.get(0), ((AppInfo) grid.getAdapter().getItem(0)).getVersion_code())));
        } finally {
            StandIns.kit().callAs("zhangsan", "POST", "/api/v1/apps/mine", "app_id", "qd_report");
        }
    }
}

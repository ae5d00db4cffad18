/*
 * Stubs the CRM server to offer an upgrade, writes the stub's version-1 APK into the app's files
 * and points the package manager's sourceDir at it, so patching starts from a real installed file.
 * Tests either open the main tabs and answer the offer dialog, or fetch the upgrade info through
 * UpgradeService and hand it to UpgradeController. Success is judged by the ACTION_VIEW install
 * intent, whose file must equal the stub's version-2 APK byte for byte. A failed MD5 check must
 * instead show an error dialog whose confirm button opens the full download URL.
 */
package com.dortefen.crm.qudao.logic.mx.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.service.UpgradeService;
import com.dortefen.crm.qudao.logic.mx.service.ViewCallBack;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.unit.http.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * From the main tabs' upgrade dialog: the server's answer to the installed version, a patch
 * (smart) upgrade rebuilt from the installed APK by the native patcher, and the MD5 check before
 * install.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartUpgradeJobsTest {

    private Application app;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.crm().offerUpgrade(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // version 1 is installed: its APK is where the package manager says
        File installed = new File(app.getFilesDir(), "base.apk");
        Files.write(installed.toPath(), StandIns.crm().apkFor(1));
        // sourceDir is where the installed APK is found, so the rebuild works on the bytes written
        // just above.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = installed.getPath();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AppUpgradeInfo check() throws Exception {
        final Object[] answer = new Object[1];
        // The callback is the only way the answer comes back; it is parked in a one-element array
        // so the wait below can poll it for up to ten seconds before the cast.
        new UpgradeService().checkUpgrade("2", 1, false, new ViewCallBack(screen) {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
            }
        });
        StandIns.waitFor(() -> answer[0] != null, 10000);
        return (AppUpgradeInfo) answer[0];
    }

    private Intent nextView() {
        Intent i;
        // Drains every activity the application started, discarding any that are not ACTION_VIEW,
        // such as the main tabs' own starts; null means the queue emptied without an install
        // intent.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private Intent awaitView() throws Exception {
        final Intent[] found = new Intent[1];
        // The assignment inside the lambda both stores and tests the intent, because each nextView
        // call consumes what it reads.
        StandIns.waitFor(() -> (found[0] = nextView()) != null, 20000);
        return found[0];
    }

    /**
     * Signed in with version 1 installed, the main tabs offer 2.0.0 as a patch; confirming
     * downloads it, rebuilds the new APK from the installed one and installs it.
     */
    @Test
    public void mainTabsOfferThePatchWhichIsAppliedToTheInstalledApkAndInstalled() throws Exception {
        ClientTabActivity tabs = Robolectric.buildActivity(ClientTabActivity.class, SignIn.as("zhangsan", "123456"))
                .setup().get();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must end in the formatted size of the patch from version 1, which shows that
        // the patch, not the full APK, is what is offered.
        assertEquals(String.format(tabs.getString(R.string.app_upgrade), "2.0.0"), shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString()
                .endsWith(AppDialogs.formatSize(StandIns.crm().patchFrom(1).length)));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = awaitView();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file being exactly the version-2 APK proves that applying the patch to the version-1
        // bytes rebuilt it.
        assertArrayEquals(StandIns.crm().apkFor(2), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** With the latest version (2) installed the main tabs show no dialog. */
    @Test
    public void mainTabsShowNothingWithoutANewerVersion() throws Exception {
        // Raising the installed version code to 2 means the server's latest version is no longer
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        final boolean[] checked = new boolean[1];
        Intent signedIn = SignIn.as("zhangsan", "123456");
        // The listener flags the finished checkUpgrade request, so the missing dialog is asserted
        // only after the answer has arrived.
        RequestManager.getRequestQueue().addRequestFinishedListener(r -> checked[0] |= "checkUpgrade".equals(r.getTag()));
        Robolectric.buildActivity(ClientTabActivity.class, signedIn).setup();
        StandIns.waitFor(() -> checked[0], 10000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** Without a patch the whole APK is fetched; it is installed only when its MD5 is the fingerprint. */
    @Test
    public void fullDownloadIsCheckedBeforeInstall() throws Exception {
        AppUpgradeInfo info = check();
        // Turning smart upgrade off sends the controller down the whole-APK download path instead
        // of the patch.
        info.setSmartUpgrade(false);
        new UpgradeController(screen, info).startDownload(screen);
        Intent install = awaitView();
        assertArrayEquals(StandIns.crm().apkFor(2), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** A rebuilt APK with the wrong fingerprint is not installed; the full download is offered instead. */
    @Test
    public void wrongFingerprintIsRefused() throws Exception {
        AppUpgradeInfo info = check();
        // Overriding the server's fingerprint makes the MD5 check on the rebuilt APK fail, which
        // must surface as the error dialog rather than an install.
        info.setFingerprint("00000000000000000000000000000000");
        new UpgradeController(screen, info).startDownload(screen);
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.notification_downloading_smart_error_message),
                shadowOf(offer).getMessage().toString());
        // This also drains the started activities, so the later awaitView sees only what the
        // confirm click starts.
        assertFalse("nothing installed", nextView() != null);

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming opens the full upgrade URL as a view intent, not a local file.
        assertEquals(info.getUpgrade_url(), awaitView().getDataString());
    }
}

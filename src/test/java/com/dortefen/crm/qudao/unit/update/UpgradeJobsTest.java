package com.dortefen.crm.qudao.unit.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.mx.activity.SystemSettingActivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** From the settings screen: check for a new version, download it in ranges, check it, install it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    /**
     * The offer test expects this URL in the download service's "url" extra; startDownloadService
     * stores it under the update_url pref.
     */
    private static final String APK_URL = "http://crm.example/download/qudao-2.0.0.apk";

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Drains every activity the application has started and keeps the last ACTION_VIEW among them,
     * so starts that come earlier, such as the sign-in's, are passed over. It waits up to 20 s
     * while the download runs.
     */
    private Intent awaitInstall() throws Exception {
        final Intent[] found = new Intent[1];
        StandIns.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    @Test
    public void newVersionIsFoundDownloadedAndInstalled() throws Exception {
        // The returned intent is unused; the sign-in is needed only for the session values in the
        // prefs.
        SignIn.as("zhangsan", "123456");
        StandIns.crm().offerUpgrade(true);
        final SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The new-version flag turns visible only after the version check's answer has been
        // handled on the main looper.
        StandIns.waitFor(() -> settings.findViewById(R.id.newflag).getVisibility() == View.VISIBLE, 10000);

        settings.findViewById(R.id.upgrade).performClick();
        // Other dialogs may be the latest one for a while, so the wait holds out for the one that
        // has the btn_n button.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_n) != null, 10000);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Only the first five characters of the title are compared.
        assertEquals("您有新版本", ((TextView) offer.findViewById(R.id.title)).getText().toString().substring(0, 5));

        // the download service, as the system binds it
        DownloadUtil service = Robolectric.buildService(DownloadUtil.class).create().get();
        // Robolectric binds nothing on its own; registering this instance's binder under the
        // service's component means the app's bindService receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadUtil.class), service.onBind(null));
        offer.findViewById(R.id.btn_n).performClick();
        // Services started earlier are skipped until the start aimed at DownloadUtil appears.
        Intent download;
        do {
            download = shadowOf(app).getNextStartedService();
        } while (!DownloadUtil.class.getName().equals(download.getComponent().getClassName()));
        assertEquals(APK_URL, download.getStringExtra("url"));

        Intent install = awaitInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(StandIns.crm().apkFor(2), Files.readAllBytes(apk.toPath()));
        assertEquals(FileMd5Util.computeFileMd5(apk.getPath()), PrefsUtil.getString("update.apk.md5"));
    }

    /** The download service as the app starts it, with the connectivity broadcast the system sends it at once. */
    private DownloadUtil startDownloadService() {
        // The update URL goes into the prefs before the service is created.
        PrefsUtil.putString("com.dortefen.crm.update_url", APK_URL);
        DownloadUtil service = Robolectric.buildService(DownloadUtil.class).create().get();
        // The connectivity broadcast is sent right after creation, as the system sends it when the
        // service comes up.
        networkChanged();
        return service;
    }

    /** The device's wifi and mobile networks become these (null: it has no such radio). */
    private void networksBecome(NetworkInfo wifi, NetworkInfo mobile) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Only a connected wifi counts as the active network; a null mobile value models a device
        // with no mobile radio.
        cm.setActiveNetworkInfo(wifi != null && wifi.isConnected() ? wifi : null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        networkChanged();
    }

    private void networkChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper lets the receivers handle the broadcast before the test asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo network(int type, boolean connected) {
        // The arguments are subtype 0, available, and connected or not.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /** The system restarts the sticky download service after killing it, with no intent. */
    @Test
    public void restartedDownloadServiceTakesNoIntent() {
        DownloadUtil service = Robolectric.buildService(DownloadUtil.class).create().get();
        // A restart after a kill delivers a null intent; the service must accept it and stay
        // sticky.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }

    /** A tablet with wifi only loses its wifi. */
    @Test
    public void networkChangeOnADeviceWithoutAMobileRadio() throws Exception {
        StandIns.start();
        DownloadUtil service = startDownloadService();
        // Wifi drops and there is no mobile NetworkInfo at all, so the receiver has to cope with
        // the null and leave the download stopped.
        networksBecome(network(ConnectivityManager.TYPE_WIFI, false), null);
        assertFalse(((DownloadUtil.DownloadBinder) service.onBind(null)).isRunning());
    }

    /** A finished download is not fetched again when the phone later moves onto wifi. */
    @Test
    public void finishedDownloadIsNotRestartedOnWifi() throws Exception {
        StandIns.start();
        DownloadUtil service = startDownloadService();
        DownloadUtil.DownloadBinder binder = (DownloadUtil.DownloadBinder) service.onBind(null);
        binder.restartDownload();
        // The download runs to the install intent before the network changes.
        awaitInstall();
        networksBecome(network(ConnectivityManager.TYPE_WIFI, true), network(ConnectivityManager.TYPE_MOBILE, false));
        // Connecting to wifi must not start a download that has already finished.
        assertFalse(binder.isRunning());
    }

    /** After the user pauses the download, the notification's cancel button still cancels it. */
    @Test
    public void cancelButtonStillCancelsAfterAPause() throws Exception {
        StandIns.start();
        DownloadUtil service = startDownloadService();
        ((DownloadUtil.DownloadBinder) service.onBind(null)).restartDownload();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits for the notification's custom contentView, because its buttons live in
        // that view.
        StandIns.waitFor(() -> shadowOf(nm).getNotification(20170315) != null
                && shadowOf(nm).getNotification(20170315).contentView != null, 10000);
        Notification shown = shadowOf(nm).getNotification(20170315);

        // The pause arrives the way a notification button sends it: an action_notification start
        // carrying a button_index extra.
        service.onStartCommand(new Intent(app, DownloadUtil.class).setAction("action_notification")
                .putExtra("button_index", "button_pause"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification captured before the pause is inflated, so its cancel button's pending
        // intent must still start the service with button_cancel.
        View views = shown.contentView.apply(app, new FrameLayout(app));
        views.findViewById(R.id.cancel_download_btn).performClick();
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("button_cancel", cancel.getStringExtra("button_index"));
    }

    /** A paused download resumes where each range stopped and fetches only the rest. */
    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        StandIns.start();
        final int[] received = new int[1];
        final Set<Integer> threads = new HashSet<Integer>();
        // Each message adds arg1 bytes to the running total and records its what value, which
        // tells the ranges apart.
        Handler progress = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received[0] += msg.arg1;
                threads.add(msg.what);
            }
        };
        String dir = new File(app.getCacheDir(), "apk").getPath();
        final DownlaodSqlTool records = new DownlaodSqlTool(app);

        // The file is fetched in two ranges into dir/2.apk; the pause comes straight after the
        // threads start, so the download stops partway.
        DownloadHttpTool first = new DownloadHttpTool(2, APK_URL, dir, "2.apk", app, progress);
        first.prepare();
        first.startThreads();
        first.pause();
        // The wait ends only when both ranges have reported progress and the saved per-range sizes
        // add up to the bytes received. This keeps the database and the messages in agreement
        // before the download resumes.
        StandIns.waitFor(() -> {
            int saved = 0;
            for (DownloadInfo info : records.getInfos(APK_URL)) {
                saved += info.getCompeleteSize();
            }
            return threads.size() == 2 && saved == received[0];
        }, 10000);
        int before = received[0];
        assertTrue(before > 0 && before < first.getFileSize());

        final DownloadHttpTool second = new DownloadHttpTool(2, APK_URL, dir, "2.apk", app, progress);
        second.prepare();
        // A new tool for the same URL reads the saved records, so it starts from the bytes already
        // received.
        assertEquals(before, second.getCompleteSize());
        second.startThreads();
        StandIns.waitFor(() -> received[0] >= second.getFileSize(), 10000);
        // The total is exactly the file size, so the second run fetched only the missing bytes and
        // nothing twice.
        assertEquals(second.getFileSize(), received[0]);
        assertArrayEquals(StandIns.crm().apkFor(2), Files.readAllBytes(new File(dir, "2.apk").toPath()));
    }
}

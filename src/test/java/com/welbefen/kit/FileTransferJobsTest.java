package com.welbefen.kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.testing.AppCenterPage;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.dortefen.crm.qudao.testing.WebPage;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.contact.WorkCircleMyFileActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.common.MXCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** Files go up to the kit server in chunks and come down (resuming) to be opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetListing.class)
public class FileTransferJobsTest {

    /** A picture of some 55 KB, as a phone camera writes one. */
    static byte[] photo() throws Exception {
        // 160 × 120 random RGB pixels compress poorly, so the PNG stays close to the raw 57600
        // bytes.
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same image, and so the same bytes and size, on every run.
        Random r = new Random(7);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                img.setRGB(x, y, r.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A web page takes a photo and uploads it; it goes up in chunks and is the user's file. */
    @Test
    public void aWebPageUploadsAPhotoInChunks() throws Exception {
        // Signs in and opens the app center; tapping the entry yields the intent that starts the
        // web page.
        Activity page = AppCenterPage.open("zhangsan", "123456");
        MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, AppCenterPage.tap(page, "qd_handbook"))
                .setup().get();
        // The page knows who is signed in, then asks for a photo from the camera.
        WebPage.call(web, "MXCommon", "getCurrentUser", "[]");
        // getCurrentUser must already have been called, because the picker runs in the page's
        // signed-in context.
        ShadowActivity.IntentForResult camera = askTheCamera(web);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = photo();
        // Guards the test's premise: the photo must be larger than 3 × 10240 = 30720 bytes, so it
        // cannot go up as one small piece.
        assertTrue(photo.length > 3 * 10240);
        // Plays the camera app: the photo is written to the file whose Uri the app passed in
        // EXTRA_OUTPUT.
        Files.write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        // The result carries no data intent, so the activity has to find the photo through the
        // output Uri it chose.
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The answer reaches the page asynchronously as a script naming the callback id
        // "MXCommonPick" given in askTheCamera.
        StandIns.waitFor(() -> WebPage.lastScript(web).contains("\"MXCommonPick\""), 5000);
        String picked = WebPage.lastScript(web);
        // The callback result is a JSON string whose content is itself JSON, hence two parses
        // before localIds can be read.
        String localId = JSON.parseObject(JSON.parseObject(WebPage.result(picked), String.class))
                .getJSONArray("localIds").getString(0);

        String uploaded = WebPage.call(web, "MXCommon", "uploadImage", "[[\"" + localId + "\"], false]");
        // Parsed twice as well; the content is an array with one result per local id, and only the
        // first is used.
        JSONObject result = JSON.parseArray(JSON.parseObject(WebPage.result(uploaded), String.class)).getJSONObject(0);
        assertEquals(localId, result.getString("localId"));
        JSONArray mine = JSON.parseArray(StandIns.kit().callAs("zhangsan", "GET", "/api/v1/files", "type", "1",
                "user_id", "1001"));
        JSONObject file = null;
        // If no file_id matches serverId, file stays null and the size check below fails with a
        // NullPointerException.
        for (int i = 0; i < mine.size(); i++) {
            if (result.getString("serverId").equals(mine.getJSONObject(i).getString("file_id"))) {
                file = mine.getJSONObject(i);
            }
        }
        // Equal sizes show that every chunk reached the server and was put back together.
        assertEquals(photo.length, file.getIntValue("size"));
    }

    /** A page asks to upload a file that was never picked or taken for it; it is told the id is wrong. */
    @Test
    public void aWebPageCannotUploadAFileItWasNotGiven() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, AppCenterPage.tap(page, "qd_handbook"))
                .setup().get();
        File other = new File(web.getFilesDir(), "other.png");
        Files.write(other.toPath(), photo());
        String localId = MXCommon.localResSchem + "://" + Base64Utils.encodeBase64(other.getAbsolutePath());
        String uploaded = WebPage.call(web, "MXCommon", "uploadImage", "[[\"" + localId + "\"], false]");
        // The raw reply is the assertion message, so a failure shows what the page was actually
        // told.
        assertTrue(uploaded, uploaded.contains("Wrong localId!"));
    }

    /** The user cancels the camera; the page is told no photo was taken. */
    @Test
    public void aCancelledCameraTellsThePageNoPhotoWasTaken() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        final MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, AppCenterPage.tap(page, "qd_handbook"))
                .setup().get();
        WebPage.call(web, "MXCommon", "getCurrentUser", "[]");
        // Camera setup is the same as in the upload test, but no photo is written before the
        // result arrives.
        ShadowActivity.IntentForResult camera = askTheCamera(web);
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        StandIns.waitFor(() -> WebPage.lastScript(web).contains("\"MXCommonPick\""), 5000);
        String picked = WebPage.lastScript(web);
        // A cancelled capture is reported to the page with false as a callback argument.
        assertTrue(picked, picked.contains(",false,"));
    }

    /**
     * Depth-first, pre-order search of a view tree for the first ListView; returns null when there
     * is none.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The instanceof check is in the loop condition, so a leaf view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /**
     * Assumes every adapter item is a FilePO; any other item type throws ClassCastException.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FilePO) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** A file of the "my files" list is downloaded, resuming a download cut off before, and opened. */
    @Test
    public void aFileIsDownloadedResumingWhereItStoppedAndThenOpened() throws Exception {
        StandIns.start();
        AppCenterPage.sdCard();
        final byte[] doc = photo();
        // nanoTime keeps names unique between runs, so a file left in the download folder or list
        // by a previous run cannot match.
        final String name = "渠道政策" + System.nanoTime() + ".pdf";
        final String other = "门店照片" + System.nanoTime() + ".png";
        // A second file means the list holds more than one entry, so the index lookup below
        // matters.
        StandIns.kit().shareFileAs("zhangsan", other, "image/png", photo());
        StandIns.kit().shareFileAs("zhangsan", name, "application/pdf", doc);
        Activity me = SignIn.tabPage("zhangsan", "123456", "me");
        // Clears the activities started so far, so nextStarted returns the one started by the
        // click below.
        AppCenterPage.forgetStarted(me);
        me.findViewById(com.dortefen.crm.qudao.R.id.my_setting_upload_txt).performClick();
        // The "my files" screen is built from the intent the settings entry started, not opened
        // directly.
        final Activity files = Robolectric.buildActivity(WorkCircleMyFileActivity.class, AppCenterPage.nextStarted(me))
                .setup().get();
        final ListView list = listIn(files.getWindow().getDecorView());
        // The list fills from the server asynchronously; both shared files must appear before
        // positions are read.
        StandIns.waitFor(() -> names(list).contains(name) && names(list).contains(other), 20000);
        final int at = names(list).indexOf(name);

        // An earlier download of it stopped after 10000 bytes.
        final File local = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), name);
        local.getParentFile().mkdirs();
        // A partial download is the first 10000 bytes of the document in a file named like the
        // target plus ".tmp".
        Files.write(new File(local.getPath() + ".tmp").toPath(), Arrays.copyOf(doc, 10000));
        // getView builds a row for the position so the click carries a real view; the row id
        // passed is the position itself.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // The phone is on mobile data: the user agrees to download.
        AppCenterPage.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends as soon as the final file exists; its content is compared right after.
        StandIns.waitFor(() -> local.isFile(), 20000);
        // The complete file must equal the whole document byte for byte.
        assertArrayEquals(doc, Files.readAllBytes(local.toPath()));

        // Downloaded: a tap opens it with an app for its type.
        AppCenterPage.forgetStarted(files);
        // A second tap on the same row, now downloaded, starts a viewer instead of a download.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent open = AppCenterPage.nextStarted(files);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The type expected is the MIME type the file was shared with on the server.
        assertEquals("application/pdf", open.getType());
        assertEquals(local.getPath(), open.getData().getPath());
    }

    /** A file of the "my files" list that is already in the download folder is taken as downloaded and opened. */
    @Test
    public void aFileAlreadyInTheDownloadFolderIsTakenAsDownloadedAndOpened() throws Exception {
        StandIns.start();
        AppCenterPage.sdCard();
        final byte[] doc = photo();
        final String name = "渠道政策" + System.nanoTime() + ".pdf";
        StandIns.kit().shareFileAs("zhangsan", name, "application/pdf", doc);
        Activity me = SignIn.tabPage("zhangsan", "123456", "me");
        AppCenterPage.forgetStarted(me);
        me.findViewById(com.dortefen.crm.qudao.R.id.my_setting_upload_txt).performClick();
        final Activity files = Robolectric.buildActivity(WorkCircleMyFileActivity.class, AppCenterPage.nextStarted(me))
                .setup().get();
        final ListView list = listIn(files.getWindow().getDecorView());
        StandIns.waitFor(() -> names(list).contains(name), 20000);
        final int at = names(list).indexOf(name);
        // Kept so that FileDao can be asked about this exact list entry once it has been tapped.
        final FilePO file = (FilePO) list.getAdapter().getItem(at);

        // The same file was saved in the download folder before, e.g. from a chat.
        final File local = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), name);
        local.getParentFile().mkdirs();
        // Unlike the resume test, the whole document is written under the final name, with no .tmp
        // file.
        Files.write(local.toPath(), doc);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // The mobile data confirmation still appears even though the file is already on disk.
        AppCenterPage.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done means FileDao now records the entry as downloaded, not merely that the file exists.
        StandIns.waitFor(() -> new FileDao(files).isDownloaded(file), 20000);
        // The file that was already there is left with the same bytes.
        assertArrayEquals(doc, Files.readAllBytes(local.toPath()));

        // A tap opens it.
        AppCenterPage.forgetStarted(files);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent open = AppCenterPage.nextStarted(files);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(local.getPath(), open.getData().getPath());
    }

    /** A web page downloads two files over HTTPS, one after the other; both arrive. */
    @Test
    public void aWebPageDownloadsTwoFilesOverHttps() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        final MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, AppCenterPage.tap(page, "qd_handbook"))
                .setup().get();
        // The two URLs are handled in turn: the next download starts only after the previous one
        // is recorded.
        for (String url : new String[] {"https://crm.example/static/ad/splash1.png",
                "https://home.example/home/index?channel=handbook"}) {
            // A FilePO with only its download URL set is what the test uses to ask FileDao about
            // that download.
            final FilePO file = new FilePO();
            file.setDownload_url(url);
            // The arguments are plugin, action, callback id and a JSON array of arguments, as the
            // page would send them.
            web.exec("MXCommon", "download", "MXCommonDownload", "[\"" + url + "\"]");
            StandIns.waitFor(() -> new FileDao(web).isDownloaded(file), 20000);
        }
    }

    /** A web page downloads a file: once it is there, its notification says it is done. */
    @Test
    public void aWebPagesFinishedDownloadIsShownAsDone() throws Exception {
        Activity page = AppCenterPage.open("zhangsan", "123456");
        MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, AppCenterPage.tap(page, "qd_handbook"))
                .setup().get();
        String url = "https://crm.example/static/ad/splash1.png";
        FilePO file = new FilePO();
        file.setDownload_url(url);
        web.exec("MXCommon", "download", "MXCommonDownload", "[\"" + url + "\"]");
        // The progress it reports waits on the main thread until the file is there.
        for (int i = 0; i < 1000 && !new FileDao(web).isDownloaded(file); i++) {
            Thread.sleep(20);
        }
        // Runs the progress updates waiting on the main looper, so the notification shows the
        // final state.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the notification's RemoteViews into a throwaway parent so its views can be
        // inspected like a layout.
        View shown = shadowOf(nm).getNotification(AppConstants.NOTIFY_ID).contentView.apply(web, new FrameLayout(web));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.downloaded_bar).getVisibility());
    }

    /** The page asks for a photo and the user picks the camera: the camera's request. */
    private static ShadowActivity.IntentForResult askTheCamera(MXWebActivity web) throws Exception {
        // Asks the page's image picker for one image with the camera as its only source.
        web.exec("MXCommon", "chooseImage", "MXCommonPick", "[1, [\"camera\"]]");
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the source chooser is clicked, which must be the camera option.
        source.getListView().performItemClick(source.getListView().getChildAt(0), 0, 0);
        // Returns the camera intent the activity started for a result, for the test to answer.
        return shadowOf(web).getNextStartedActivityForResult();
    }
}

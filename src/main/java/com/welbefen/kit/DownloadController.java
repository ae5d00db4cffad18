/*
 * Runs one file download in the background and mirrors it in a status-bar notification.
 * checkDuplicate looks up an earlier record for the URL and either reports it through
 * DownloadCallback or calls startDownload, which posts an ongoing notification and executes the
 * single DownloadTask. The task runs FileDownloader on a worker thread and acts as its listener.
 * It receives the file's metadata first, then progress values that are republished to the main
 * thread to redraw the notification, and finally the finished file, which is saved through FileDao
 * and replaced by a tap-to-open notification. All notifications share one ID, so each post
 * replaces the previous one.
 */
package com.welbefen.kit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.core.downloader.DownloadException;

import java.io.File;
import java.util.ArrayList;

public class DownloadController {

    /**
     * Result codes returned from doInBackground and checked in onPostExecute.
     */
    final private static int RESULT_SUCCESS = 2;
    final private static int RESULT_ERROR = 3;
    final private static int RESULT_NO_SDCARD = 4;

    private String url = null;
    private String cookie = null;
    /**
     * Built once in the constructor with no fixed file name, so the name comes from the server
     * response.
     */
    private FileDownloader downloader;

    /**
     * Set by onFileInfo before any progress or completion callback, because FileDownloader reports
     * the metadata before it transfers data; the notification methods read its name and content
     * type.
     */
    private FilePO fileInfo = null;

    private NotificationManager notificationManager = null;
    /**
     * The notification currently shown under AppConstants.NOTIFY_ID; startDownload creates it
     * before the task runs, and updateProgressNotification relies on it being set.
     */
    private Notification notification = null;

    /**
     * An AsyncTask instance can be executed only once, so each controller supports a single
     * startDownload call; a second call throws IllegalStateException.
     */
    private DownloadTask task = new DownloadTask();
    private final Context mContext;
    private DownloadCallback callback;

    public DownloadController(Context context, String url, String cookie) {
        this.mContext = context;
        this.url = url;
        this.cookie = cookie;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        initDownloader();
    }

    private void initDownloader() {
        // The result of mkdirs is not checked; if the folder is still missing, creating the target
        // file later fails with an IOException inside FileDownloader.
        File saveDir = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        downloader = new FileDownloader(saveDir, null, task);
    }

    private int doDownload() {
        // Any DownloadException, including the one for unmounted storage, ends as RESULT_ERROR;
        // its message is dropped and onPostExecute shows a generic error toast.
        int result = RESULT_ERROR;
        try {
            downloader.download(url, cookie);
            result = RESULT_SUCCESS;
        } catch (DownloadException e) {

        }
        return result;
    }

    // knownBit > 0 means progress is a percentage, otherwise a byte count.
    private void updateProgress(long progress, long knownBit) {
        updateProgressNotification(progress, knownBit > 0);
        // Reposting the same notification object under the same ID updates the existing entry in
        // place.
        notificationManager.notify(AppConstants.NOTIFY_ID, notification);
    }

    /**
     * Rebuilds the whole RemoteViews on each call. With a known length, finished 42 gives the
     * label followed by "42%" and a bar at 42 of 100. With an unknown length, finished is a byte
     * count shown through AppUtils.formatFileSize and the bar is left alone. Exceptions are
     * printed and swallowed, so a failed redraw keeps the previous content view.
     */
    private void updateProgressNotification(long finished, boolean knownBit) {
        try {
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.mx_apk_download_notification);
            views.setTextViewText(R.id.download_name, fileInfo.getName());

            String progressText = "";
            if (knownBit) {
                progressText = mContext.getString(R.string.mx_notification_downloading_progress) + finished + "%";
                views.setProgressBar(R.id.pb_download, 100, (int) finished, false);
            } else {
                progressText = mContext.getString(R.string.mx_notification_downloading_progress) + AppUtils.formatFileSize(finished);
            }
            views.setTextViewText(R.id.tv_process, progressText);
            notification.contentView = views;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCompleteNotification(String filePath) {
        // Removes the ongoing progress notification before the completion one is posted.
        if (notification != null) {
            notificationManager.cancel(AppConstants.NOTIFY_ID);
            notification = null;
        }
        notification = new Notification(android.R.drawable.stat_sys_download_done, fileInfo.getName() + mContext.getString(R.string.mx_notification_file_download_complete_message), System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // FLAG_AUTO_CANCEL replaces the ongoing flag, so the entry can be dismissed and disappears
        // when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens the saved file with the content type guessed from its name in
        // FileDownloader, and the system chooses the viewer.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), fileInfo.getContent_type());
        PendingIntent pIntent = null;
        try {
            pIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
        notification.setLatestEventInfo(mContext, null, null, pIntent);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.mx_apk_download_notification);
        // Same layout as the progress view, with the downloading bar hidden and the downloaded bar
        // shown.
        contentView.setInt(R.id.downloading_bar, "setVisibility", View.GONE);
        contentView.setInt(R.id.downloaded_bar, "setVisibility", View.VISIBLE);
        notification.contentView = contentView;
        notificationManager.notify(AppConstants.NOTIFY_ID, notification);
    }

    private void showToast(int msgId) {
        AppUtils.showToast(mContext, msgId, Toast.LENGTH_SHORT);
        // Also cancels the progress notification so a failed download leaves no ongoing entry
        // behind.
        if (notificationManager != null) {
            notificationManager.cancel(AppConstants.NOTIFY_ID);
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when no user is signed in. A record is looked up by the current identity and
     * the URL. If a record exists and a callback is set, the callback decides; otherwise the file
     * is downloaded.
     */
    public void checkDuplicate() {
        FileDao fileDao = new FileDao(mContext);
        UserAccount account = DataCache.getInstance().getCurrentUser();
        if (account != null) {
            FilePO duplicateFile = fileDao.queryByDownloadUrl(account.getCurrentIdentity().getId(), url);
            File localFile = null;
            if (duplicateFile != null) {
                String downloadFileRoot = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
                // Plain string concatenation, so the configured root must end with a path
                // separator to point inside the download folder.
                String localUri = downloadFileRoot + duplicateFile.getName();
                localFile = new File(localUri);
            }
            if (duplicateFile != null && localFile != null && callback != null) {
                callback.onDuplicate(duplicateFile, localFile);
            } else {
                startDownload();
            }
        }
    }

    /**
     * Call on the main thread, as AsyncTask.execute requires. Any earlier notification is
     * cancelled, and an ongoing one is posted before the background work starts; tapping it brings
     * the app's launcher task to the front.
     */
    public void startDownload() {
        if (notification != null) {
            notificationManager.cancel(AppConstants.NOTIFY_ID);
            notification = null;
        }
        notification = new Notification(android.R.drawable.stat_sys_download, mContext.getString(R.string.mx_notification_downloading_message), System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent currentIntent = PendingIntent.getActivity(mContext, 0, appIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.setLatestEventInfo(mContext, null, null, currentIntent);
        notificationManager.notify(AppConstants.NOTIFY_ID, notification);
        task.execute();
    }

    /**
     * Integer is the result code; progress is published as Long pairs of value and known-length
     * flag.
     */
    class DownloadTask extends AsyncTask<Integer, Long, Integer> implements FileDownloader.DownloadListener {

        @Override
        protected Integer doInBackground(Integer... params) {
            return doDownload();
        }

        @Override
        public void onProgress(long result, boolean isKnowBit) {
            // The boolean is encoded as 1L or 0L so both values fit in one Long varargs call;
            // updateProgress turns it back with knownBit > 0.
            if (isKnowBit) {
                publishProgress(result, 1L);
            } else {
                publishProgress(result, 0L);
            }
        }

        @Override
        public void onFinished(final File targetFile) {
            // Reached from transferData inside doInBackground, so the database insert and
            // onComplete run on the background thread before onPostExecute. The notification is
            // posted to the main thread, behind the progress updates already queued there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DownloadController.this.showCompleteNotification(targetFile.getPath());
                }
            });
            // The size comes from the bytes actually written, not from the Content-Length header,
            // which may be absent.
            fileInfo.setSize(targetFile.length());
            FileDao fileDao = new FileDao(mContext);
            ArrayList<FilePO> files = new ArrayList<FilePO>();
            files.add(fileInfo);
            // insertFiles takes a list, so the single record is wrapped in one.
            fileDao.insertFiles(files);
            if (callback != null) {
                callback.onComplete(targetFile);
            }
        }

        @Override
        public void onFileInfo(FilePO file) {
            DownloadController.this.fileInfo = file;
        }

        /**
         * RESULT_SUCCESS needs nothing here, because onFinished has already stored the file and
         * queued the completion notification.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (result == RESULT_ERROR) {
                DownloadController.this.showToast(R.string.mx_toast_download_error);
            } else if (result == RESULT_NO_SDCARD) {
                DownloadController.this.showToast(R.string.mx_toast_sdcard_not_existed);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values[0] is the percent or byte count, and values[1] is the flag set in onProgress.
            updateProgress(values[0], values[1]);
        }

    }

    /**
     * onDuplicate runs on the thread that called checkDuplicate, while onComplete runs on the
     * download thread, so UI work in onComplete has to be moved to the main thread.
     */
    public interface DownloadCallback {

        public void onDuplicate(FilePO file, File localFile);

        public void onComplete(File targetFile);
    }

}

/*
 * Runs an update download as a service, using DownloadHttpTool with two threads and an ongoing
 * notification with progress, pause and cancel controls. Worker threads post one message per chunk
 * to the main-thread handler. The handler adds up the bytes and refreshes the percentage, and once
 * the total is reached it clears the saved ranges and calls ApkInstaller.install. Notification
 * buttons return as service intents to onStartCommand, and a connectivity receiver pauses on a
 * mobile-only connection and resumes on wifi unless the user paused. Notification changes are
 * queued as messages with what 100 and an arg1 code that handleNotification reads.
 */
package com.dortefen.crm.qudao.unit.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;

@SuppressLint("HandlerLeak")
public class DownloadUtil extends Service {

    private DownloadBinder binder;
    private NetworkChangeReceiver networkReceiver;
    private NotificationManager notificationManager;
    private Notification notification;
    private DownloadHttpTool downloadTool;
    private String savePath;
    private String fileName;
    private String updateUrl;
    private MisApplication mApplication;
    /**
     * notRunning gates progress updates and backs isRunning. cancelled makes the network receiver
     * ignore broadcasts. paused records a user pause so that wifi does not resume the download.
     */
    private boolean notRunning = true;
    private boolean cancelled;
    private boolean paused;
    //用于区别第一次接收网络状态变化的广播调用，第一次无论有没有网络变化都不应该重新下载
    private boolean firstNetworkCheck = true;

    private int totalSize;
    private int downloadedSize = 0;
    /**
     * The last percent shown in the notification; it rises by one per progress update.
     */
    private int lastPercent;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // The value 100 is kept for notification commands; any other what value is a
                // download thread id, which with two threads is 0 or 1.
                case 100:
                    handleNotification(msg);
                    break;
                default:
                    int bytesRead = msg.arg1;
                    synchronized (this) {
                        // handleMessage runs on the main looper, so chunks are added one at a time
                        // in the order they were posted.
                        downloadedSize += bytesRead;
                    }
                    //进度条更新
                    updateProgress(downloadedSize);
                    // totalSize comes from prepare; when it is reached the saved ranges are
                    // dropped, so a later start downloads from zero.
                    if (downloadedSize >= totalSize) {
                        downloadTool.cancel();
                        onDownloadComplete();
                    }
                    break;
            }
        }
    };

    private PendingIntent createPendingIntent(String str) {
        Intent intent = new Intent(DownloadUtil.this, DownloadUtil.class);
        intent.putExtra("button_index", str);
        intent.setAction("action_notification");
        // Distinct request codes keep the three PendingIntents apart. Intents that differ only in
        // extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite
        // its button value.
        int type;
        if (TextUtils.equals(str, "button_start")) {
            type = 1;
        } else if (TextUtils.equals(str, "button_pause")) {
            type = 2;
        } else {
            type = 3;
        }
        return PendingIntent.getService(DownloadUtil.this, type, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    private void sendProgressMessage(int what, int arg1, int arg2) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        handler.sendMessage(message);
    }

    /**
     * 处理Notification，Service和通知栏交互
     **/
    private void handleNotification(Message message) {

        // The arg1 codes are: -1 start, 1 paused, 2 downloading, 3 progress with the percent in
        // arg2, 0 cancelled, 4 finished.
        switch (message.arg1) {
            case -1:
                startDownload();
                break;
            case 1: //Notification="已暂停下载..."
                // The paused view rebinds the progress area to send button_start, so the next tap
                // resumes the download.
                RemoteViews contentView_pause = notification.contentView;
                contentView_pause.setTextViewText(R.id.name, "渠道美事 已暂停下载...");
                contentView_pause.setOnClickPendingIntent(R.id.progress_layout,
                        createPendingIntent("button_start"));
                //通知栏显示新状态
                notificationManager.notify(
                        20170315, notification);
                break;
            case 2: //Notification="正在下载..."
                RemoteViews contentView_start = notification.contentView;
                contentView_start.setTextViewText(R.id.name, "渠道美事 正在下载...");
                contentView_start.setOnClickPendingIntent(R.id.progress_layout,
                        createPendingIntent("button_pause"));
                //通知栏显示新状态
                notificationManager.notify(
                        20170315, notification);
                break;
            case 3: //进度条更新
                int progress = message.arg2;
                //Notification="正在下载..."
                RemoteViews contentView = notification.contentView;
                contentView.setTextViewText(R.id.name, "渠道美事 正在下载...");
                contentView.setTextViewText(R.id.tv_progress, progress + "%");
                contentView.setProgressBar(R.id.progressbar, 100, progress, false);
                //通知栏显示
                notificationManager.notify(
                        20170315, notification);
                break;
            case 0: //取消下载，清除全部数据
                notificationManager.cancel(20170315);
                break;
            case 4: //完成下载，提示升级
                //移除通知
                notificationManager.cancel(20170315);
                //启动更新
                ApkInstaller
                        .install(DownloadUtil.this, savePath);
                break;
        }
    }

    private void showInitNotification() {
        notification = new Notification();
        notification.icon = R.drawable.wuba_logo_small; // 设置图标
        notification.when = System.currentTimeMillis();//设置显示时间
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        Intent intent = new Intent(DownloadUtil.this,
                DownloadUtil.class);
        intent.setAction("action_notification");
        intent.putExtra("button_index", "button_init");
        PendingIntent pendingIntent = PendingIntent.getActivity(DownloadUtil.this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(DownloadUtil.this, "渠道美事", "准备下载...",
                pendingIntent);
        notificationManager.notify(20170315, notification);
    }

    /**
     * 展示正常下载的Notification
     */
    private void showProgressNotification() {
        RemoteViews contentView = new RemoteViews(this.getPackageName(),
                R.layout.download_notification_layout);
        contentView.setOnClickPendingIntent(R.id.cancel_download_btn,
                createPendingIntent("button_cancel"));
        contentView.setOnClickPendingIntent(R.id.progress_layout,
                createPendingIntent("button_pause"));
        // Replaces the initial content with the custom layout; handleNotification later edits this
        // same RemoteViews, so this must run first.
        notification.contentView = contentView;
        notificationManager.notify(20170315, notification);
    }

    /**
     * 注册监听网络状态变化的广播
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 网络状态改变广播接收
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //被取消时不需要进行暂停下载
            if (cancelled) {
                return;
            }
            //无法获取网络服务时下载暂停
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a connectivity service the network state is unknown, so the download pauses
            // and the notification shows paused.
            if (connectivityManager == null) {
                pauseDownload();
                sendProgressMessage(100, 1, 0);
                return;
            }
            //有网络变化时有两种情况，wifi变为4g/4g变为wifi
            NetworkInfo wifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo gprsInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            //第一次收到广播时不下载
            if (firstNetworkCheck) {
                firstNetworkCheck = false;
                //如果暂停了，之后重新连接上网络，不能自动重新开始
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                if (!paused) {
                    sendProgressMessage(100, 2, 0);
                    //继续下载
                    startDownload();
                }
            } else if (gprsInfo != null && gprsInfo.isConnected()) {
                // A mobile-only connection pauses without setting paused, so a later wifi
                // connection resumes the download on its own.
                pauseDownload();
                sendProgressMessage(100, 1, 0);
            }
        }
    }

    public class DownloadBinder extends Binder {

        /**
         * 显示初始通知并开始下载
         */
        public void restartDownload() {
            showInitNotification();
            startDownload();
        }

        /**
         * 是否正在下载中
         */
        public boolean isRunning() {
            return !notRunning;
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        mApplication = MisApplication.getInstance();

        updateUrl = PrefsUtil.getString("com.dortefen.crm.update_url");

        //下载路径
        int versionCode = PrefsUtil.getInt("com.dortefen.crm.version");
        fileName = versionCode + ".apk";
        downloadTool = new DownloadHttpTool(2, updateUrl,
                android.os.Environment.getExternalStorageDirectory() + "/58mis_qd/apk/", fileName, DownloadUtil.this, handler);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //文件路径
        savePath = android.os.Environment.getExternalStorageDirectory() + "/58mis_qd/apk/" + fileName;

        //注册广播接受者，监听网络的变化
        registerNetworkReceiver();
    }

    /**
     * 处理通知栏的开始、暂停、取消按钮操作
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android may pass a null intent when it restarts the service, hence the guards.
        String action = intent == null ? null : intent.getAction();
        String buttonIndex = intent == null ? null : intent.getStringExtra("button_index");
        if (TextUtils.equals(action, "action_notification")) {
            if (TextUtils.equals(buttonIndex, "button_cancel")) {
                cancelDownload();
                sendProgressMessage(100, 0, 0);
            } else if (TextUtils.equals(buttonIndex, "button_pause")) {
                pauseDownload();
                // paused stays true until the start button clears it.
                paused = true;
                sendProgressMessage(100, 1, 0);
            } else if (TextUtils.equals(buttonIndex, "button_start")) {
                startDownload();
                paused = false;
                sendProgressMessage(100, 2, 0);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 开始下载，每次需要检查是否有网络
     */
    public void startDownload() {
        //检查是否有网络
        if (!ToastUtil.isNetworkAvailable(mApplication)) {
            ToastUtil.showToast(mApplication, "当前网络不可用请稍后再试", false);
            return;
        }
        // Set before the background prepare, so progress messages from the threads once they start
        // are not filtered out.
        notRunning = false;
        cancelled = false;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                downloadTool.prepare();
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // This runs on the main thread before startThreads, so totalSize and
                // downloadedSize are set before any chunk message from the new threads is handled.
                totalSize = downloadTool.getFileSize();
                downloadedSize = downloadTool.getCompleteSize();
                onTotalSizeReady(totalSize);
                downloadTool.startThreads();
            }

        }.execute();
    }

    public void onTotalSizeReady(int totalSize) {
        //展示正常下载的Notification
        showProgressNotification();
    }


    /**
     * 暂停下载
     */
    public void pauseDownload() {
        notRunning = true;
        downloadTool.pause();
    }

    /**
     * 更新Progress状态
     */
    public void updateProgress(int progress) {
        // Example: 250 of 1000 bytes gives 25; with lastPercent at 10 the notification moves to
        // 11, because lastPercent rises by only one per call.
        int percent = (int) (progress * 1f / totalSize * 100);
        if (percent - lastPercent < 1) {
            return;
        }
        //只在下载中时更新进度
        if (!notRunning) {
            lastPercent++;
            sendProgressMessage(100, 3, lastPercent);
        } else {
            return;
        }
    }

    /**
     * 取消Download
     */
    public void cancelDownload() {
        lastPercent = 0;
        notRunning = true;
        //取消后不再处理网络变化
        cancelled = true;
        // Deletes the partial file as well as the saved ranges, so the next start begins from
        // zero.
        downloadTool.cancelAndDelete();
    }

    /**
     * 下载完成
     */
    public void onDownloadComplete() {
        notRunning = true;
        lastPercent = 0;
        //完成后不再处理网络变化
        cancelled = true;
        //计算文件的md5并存入
        String md5String = FileMd5Util.computeFileMd5(savePath);
        PrefsUtil.putString("update.apk.md5", md5String);
        sendProgressMessage(100, 4, 0);
    }
}

/*
 * Decides whether to offer an app upgrade by comparing the installed version code with a target
 * version code kept in preferences. If an APK for that version is already in the download folder
 * and its MD5 matches the stored hash, the user is offered installation. Otherwise a forced or an
 * ordinary upgrade dialog appears; confirming it starts the DownloadUtil service and binds to it
 * through conn. autoUpdate differs from userUpdate in that it shows the ordinary dialog at most
 * once per day and stays silent when no upgrade is needed.
 */
package com.dortefen.crm.qudao.unit.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
import com.dortefen.crm.qudao.api.tools.DebugLog;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.unit.download.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * 版本更新的入口
 */
public class UpdateManager implements Serializable{
    private Context mCtx;
    /**
     * Stays null until onServiceConnected runs after bindService.
     */
    private DownloadUtil.DownloadBinder binder;
    /**
     * Set to true by startDownload, so hasBinderService tells callers whether conn has been bound.
     */
    private boolean isBinderService;

    ServiceConnection conn = new ServiceConnection() {// 回调接口

        @Override
        public void onServiceConnected(ComponentName cn, IBinder iBinder) {
            binder = (DownloadUtil.DownloadBinder) iBinder;
            // A binding to a download that is already running only shows a toast; any other
            // binding asks the binder to start the download again.
            if (binder.isRunning()) {
                ToastUtil.show(mCtx, "正在下载...", false);
            }else {
                binder.restartDownload();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {// 服务连接中断
        }
    };

    public UpdateManager(Context ctx) {
        mCtx = ctx;
    }

    private String getMessage() {
        StringBuilder sb = new StringBuilder();
        // The update notes plus a trailing newline become the dialog body.
        sb.append(PrefsUtil.getString("com.dortefen.crm.update_content") + "\n");
        return sb.toString();
    }

    private String getTitle() {
        return "您有新版本" + PrefsUtil.getString("com.dortefen.crm.version.show");
    }

    private UpgradeDialog upgradeDialog;

    /**
     * Any earlier upgrade dialog is dismissed first, so only one is on screen; cancel just closes
     * it, and confirm closes it and downloads from the URL read here.
     */
    private void showCommonUpdateDialog() {
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        // The URL is read when the dialog is built and captured for the click listener.
        final String url = PrefsUtil.getString("com.dortefen.crm.update_url");
        upgradeDialog = new UpgradeDialog(mCtx);
        upgradeDialog.setTitle(getTitle())
                .setMessage(getMessage()).setFirstButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
            }
        }).setSecondButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                DebugLog.d("url", url);
                startDownload(url);

            }
        }).show();

    }


    /**
     * The dialog has only one button, and UpgradeDialog never makes its dialogs cancelable, so
     * back presses and outside taps cannot close it.
     */
    private void showForceUpdateDialog() {
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        final String url = PrefsUtil.getString("com.dortefen.crm.update_url");
        upgradeDialog = new UpgradeDialog(mCtx);
        upgradeDialog.setTitle(getTitle())
                .setMessage(getMessage())
                .setFirstButton("立即升级", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.d("url", url);
                upgradeDialog.dismiss();
                startDownload(url);


            }
        }).show();
    }




    /**
     * This field is separate from upgradeDialog, so showing the install prompt does not dismiss an
     * upgrade dialog.
     */
    private UpgradeDialog installDialog;
    private void showInstallDialog(final String filePath) {
        if (installDialog != null) {
            installDialog.dismiss();
            installDialog = null;
        }
        installDialog = new UpgradeDialog(mCtx);
        installDialog.setTitle(getTitle())
                .setMessage("安装包已准备就绪，是否立即安装？")
                .setFirstButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installDialog.dismiss();
            }
        }).setSecondButton("安装", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    installDialog.dismiss();
                    DebugLog.d("url", filePath);
                    ApkFileUtil.installApk(mCtx,filePath);
            }
        }).show();
    }

    /**
     * 用户触发升级操作
     */
    public void userUpdate() {

        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtil.show(mCtx.getApplicationContext(), "未发现SD卡", false);
            return;
        }

        if (!StorageUtils.isExternalStorageReady()) {
            ToastUtil.show(mCtx.getApplicationContext(), "SD卡不能读写", false);
            return;
        }
        try {
            StorageUtils.createDownloadDir();
        } catch (IOException e) {
            return;
        }
        int versionCode = PrefsUtil.getInt("com.dortefen.crm.version");

        // The file name comes from the target version, so a target version of 120 maps to 120.apk
        // in the app's apk folder on external storage.
        String downloadUrl = android.os.Environment.getExternalStorageDirectory() + "/58mis_qd/apk/" + versionCode + ".apk";

        // The installed version must be strictly lower than the target; an equal or higher version
        // goes to the up-to-date branch.
        if (AppDialogs.getVersionCode(mCtx) < versionCode) {

            String lastMd5 = PrefsUtil.getString("update.apk.md5");
            File file = new File(downloadUrl);
            // The hash is computed even when the file is missing, in which case it is null; it is
            // only compared once the file is known to exist.
            String  fileMd5 = FileMd5Util.computeFileMd5(downloadUrl);
            if (file.exists()) {

                // A matching hash means the earlier download finished intact, so the install
                // dialog is shown; a partial or different file gets the upgrade dialog again.
                if (TextUtils.equals(lastMd5, fileMd5)) {
                    showInstallDialog(downloadUrl);
                } else {
                    // Only the exact value "y" forces the upgrade; an empty or any other value
                    // gives the ordinary dialog.
                    String value = PrefsUtil.getString("com.dortefen.crm.force_update");
                    if (TextUtils.isEmpty(value)) {
                        showCommonUpdateDialog();
                    } else {
                        if (value.equals("y")) {
                            showForceUpdateDialog();
                        } else {
                            showCommonUpdateDialog();
                        }
                    }
                }

            } else {
                String value = PrefsUtil.getString("com.dortefen.crm.force_update");
                if (TextUtils.isEmpty(value)) {
                    showCommonUpdateDialog();
                } else {
                    if (value.equals("y")) {
                        showForceUpdateDialog();
                    } else {
                        showCommonUpdateDialog();
                    }
                }
            }
        } else {
            ToastUtil.show(mCtx, "当前为最新版本", false);
            // Once up to date, the stored hash is cleared and the apk folder is emptied, so a
            // stale package cannot match later.
            PrefsUtil.putString("update.apk.md5","");
            ApkFileUtil.deleteFiles(android.os.Environment.getExternalStorageDirectory() + "/58mis_qd/apk/",false);
        }
    }

    /**
     * 自动触发升级流程
     */
    public void autoUpdate() {
        // The storage checks and the version and hash logic mirror userUpdate; the differences are
        // that dialog choice goes through showDialog and the up-to-date branch shows no toast.
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtil.show(mCtx.getApplicationContext(), "未发现SD卡", false);
            return;
        }

        if (!StorageUtils.isExternalStorageReady()) {
            ToastUtil.show(mCtx.getApplicationContext(), "SD卡不能读写", false);
            return;
        }
        try {
            StorageUtils.createDownloadDir();
        } catch (IOException e) {
            return;
        }
        int versionCode = PrefsUtil.getInt("com.dortefen.crm.version");

        String downloadUrl = android.os.Environment.getExternalStorageDirectory() + "/58mis_qd/apk/" + versionCode + ".apk";

        if (AppDialogs.getVersionCode(mCtx) < versionCode) {

            String lastMd5 = PrefsUtil.getString("update.apk.md5");
            File file = new File(downloadUrl);
            String fileMd5 = FileMd5Util.computeFileMd5(downloadUrl);
            if (file.exists()) {

                if (TextUtils.equals(lastMd5, fileMd5)) {
                    showInstallDialog(downloadUrl);
                } else {
                    showDialog();
                }

            } else {
              showDialog();
            }
        } else {
            PrefsUtil.putString("update.apk.md5","");
            ApkFileUtil.deleteFiles(android.os.Environment.getExternalStorageDirectory() + "/58mis_qd/apk/",false);
        }

    }

    /**
     * A forced upgrade is shown every time; an ordinary one only when the date saved under
     * check_update differs from today's.
     */
    private void showDialog() {
        String value = PrefsUtil.getString("com.dortefen.crm.force_update");
        if (!TextUtils.isEmpty(value) && value.equals("y")) {//强制更新
            showForceUpdateDialog();
        }else {
            String content = PrefsUtil.getString("check_update");
            String today = DateFormatter.today();
            if (!today.equals(content)) {
                // Today's date is saved before showing, so later automatic checks on the same day
                // show nothing.
                PrefsUtil.putString("check_update",today);
                showCommonUpdateDialog();
            }
        }
    }

    public ServiceConnection getServiceConnection() {
        return conn;
    }


    public boolean hasBinderService() {return isBinderService;}

    /**
     * The service is started and then bound, so the download can keep running apart from the
     * binding, while the binding delivers the binder to conn.
     */
    private void startDownload(String downloadUrl) {
        isBinderService = true;
        Intent i =new Intent(mCtx,DownloadUtil.class);
        i.putExtra("url",downloadUrl);
        mCtx.startService(i);
        mCtx.bindService(i,conn, Context.BIND_AUTO_CREATE);// 绑定
    }
}

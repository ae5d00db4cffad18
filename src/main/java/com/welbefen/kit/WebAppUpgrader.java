/*
 * Downloads a web app package as a zip and installs it through FileUtils.installWebApp after an
 * MD5 check. The package is either a patch applied to an existing source file or a full archive.
 * The constructor fixes the temp directory and the download URL. startUpgrade starts a
 * DownloadManager download; its listener reports progress, patches or copies the file, verifies it
 * and installs it. A failed patch download or failed check falls back once to the full URL, rerun
 * on the UI thread, and a second failure is reported to the listener.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import java.io.File;

public class WebAppUpgrader {
    private final Context mContext;

    private String downloadUrl = null;

    private String tmpDir;

    private AppUpgradeInfo upgradeInfo;

    private AppCenterManager.OnAPPUpgradeListener listener;

    private boolean smartUpgrade = false;

    private String appInstallRoot;

    private PatchHelper patchHelper;

    private boolean fellBack = false;

    /**
     * Existing package that the patch is applied to; smart upgrades are enabled only if this file
     * exists.
     */
    private String sourcePath;

    public WebAppUpgrader(Context context, AppUpgradeInfo upgradeInfo, String sourcePath) {


        this.sourcePath = sourcePath;
        mContext = context;
        this.upgradeInfo = upgradeInfo;

        prepareInstallPaths();
    }

    // 判断是使用完整包下载还是增量包下载，同时初始化各种路径参数。
    private void prepareInstallPaths() {

        appInstallRoot = AppCenterManager.getWebAppInstallRoot();

        // Each app gets its own temp directory, made of the install root, then tmp, then the app
        // id.
        tmpDir = appInstallRoot + "tmp" + File.separator + upgradeInfo.getApp_id();

        File source = new File(sourcePath);

        File tmpDirFile = new File(tmpDir);

        if (!tmpDirFile.exists()) {
            tmpDirFile.mkdirs();
        }

        // No version comparison is made here; the smart-upgrade flag and an existing source file
        // are enough to choose the patch.
        if (upgradeInfo.isSmartUpgrade()
                && source.exists()) {
            downloadUrl = upgradeInfo.getSmart_url();

            smartUpgrade = true;
            patchHelper = new PatchHelper(mContext);
        } else {
            downloadUrl = upgradeInfo.getUpgrade_url();
            smartUpgrade = false;
        }
    }


    /**
     * The first call switches to the full URL and reruns startUpgrade on the UI thread, which
     * requires mContext to be an Activity for the cast. Any later call reports failure instead.
     */
    private void retryWithFullDownload() {
        if (fellBack){
            listener.onUpdateFail();
        } else{
            downloadUrl = upgradeInfo.getUpgrade_url();
            smartUpgrade = false;
            fellBack = true;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startUpgrade(listener);
                }
            });
        }
    }

    public void startUpgrade(AppCenterManager.OnAPPUpgradeListener listener) {
        this.listener = listener;

        // The temp name and the final zip name both carry the version code but differ in suffix,
        // so both can sit in tmpDir.
        final String tempName = upgradeInfo.getVersion_code() + "_temp.zip";

        final FilePO fileInfo = new FilePO();
        fileInfo.setDownload_url(downloadUrl);
        fileInfo.setName(tempName);
        fileInfo.setListener(new FileOperationListener() {

            @Override
            public void start() {
                WebAppUpgrader.this.listener.onStart();
                fileInfo.setStatus(FileStatus.DOWNLOADING);
            }

            @Override
            public void onProgress(long cur, long total) {
                fileInfo.setStatus(FileStatus.DOWNLOADING);
                // Sent on every progress callback, with no filtering of repeated values.
                int progress = cur == 0 ? 0 : (int) (cur * 100 / total);

                WebAppUpgrader.this.listener.onProgressUpdate(progress);
            }

            @Override
            public void finished() {
                try {

                    WebAppUpgrader.this.listener.onDownloadComplete();
                    fileInfo.setStatus(FileStatus.DOWNLOADED);

                    String name = upgradeInfo.getVersion_code() + ".zip";
                    String targetFilePath = tmpDir + File.separator + name;
                    WebAppUpgrader.this.listener.onStartInstall();
                    if (smartUpgrade) {
                        // runPatch returns the path of the rebuilt file, which replaces the
                        // planned target path.
                        targetFilePath =
                                patchHelper.runPatch(tmpDir + File.separator
                                        + tempName, targetFilePath, sourcePath);
                    } else {
                        File newPatch =
                                new File(tmpDir
                                        + File.separator + tempName);

                        // A full download is copied to the target name, and then the temp file is
                        // removed.
                        FileUtils.copyFile(newPatch, new File(targetFilePath));

                        FileUtils.deleteFile(newPatch);
                    }

                    String fingerPrint = Md5Utils.md5File(new File(targetFilePath));

                    // Only a case-insensitive MD5 match proceeds to installWebApp, after which
                    // onInstallComplete fires.
                    if (fingerPrint.equalsIgnoreCase(upgradeInfo.getFingerprint())) {
                        FileUtils.installWebApp(targetFilePath, tmpDir,
                                upgradeInfo.getApp_id(), upgradeInfo.getVersion_code());
                        WebAppUpgrader.this.listener.onInstallComplete();
                    } else {
                        if (smartUpgrade) {
                            retryWithFullDownload();
                        } else {
                            WebAppUpgrader.this.listener.onUpdateFail();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from patching or hashing, ends in failure
                    // without a fallback.
                    e.printStackTrace();
                    WebAppUpgrader.this.listener.onUpdateFail();
                }

            }

            @Override
            public void error(String error) {
                fileInfo.setStatus(FileStatus.UNDOWNLOAD);
                // A download error on a patch also falls back to the full package.
                if (smartUpgrade) {
                    retryWithFullDownload();
                } else {
                    WebAppUpgrader.this.listener.onUpdateFail();
                }
            }

        });

        File dir = new File(tmpDir + File.separator);

        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        // Removes any leftover file with the temp name before the download starts.
        File f = new File(tmpDir + File.separator + fileInfo.getName());

        if (f.exists()) {
            f.delete();
        }




        DownloadManager.getInstance(mContext).startDownload(fileInfo, tmpDir, true, false);
    }

    /**
     * Callback contract for chat notifications and for dismissing a notification by text resource
     * id.
     */
    public interface WebUpgradeNotifier {

        public void onChatNotify(Context context, ChatMessage chatMessage);

        public void dismissNotification(Context context, int textID);

    }
}

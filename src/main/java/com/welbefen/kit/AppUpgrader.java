/*
 * Downloads and installs a newer APK for the app described by appInfo. It either fetches a patch
 * and applies it to the stored APK of the installed version, or it fetches the full package. The
 * constructor reads the installed version code and sets the paths and the download URL.
 * startUpgrade then hands a FilePO and a listener to DownloadManager. The listener's finished
 * callback patches or renames the download, checks its MD5 against the upgrade fingerprint, moves
 * it into the app directory and starts installation. A patch that fails this check or throws an
 * error switches to the full URL once, and startUpgrade runs again on the UI thread.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import java.io.File;
import java.io.IOException;

public class AppUpgrader {

    private final Context mContext;

    /**
     * Holds the patch URL or the full-package URL, as chosen in checkVersion; the fallback
     * replaces it with the full URL.
     */
    private String downloadUrl = null;

    /**
     * Directory under the install root where downloads land and where patches are applied.
     */
    private String tmpDir;

    /**
     * Per-app directory, made of the install root plus the app id; the APKs in it are named by
     * version code.
     */
    private String appDir;

    private AppUpgradeInfo upgradeInfo;

    private AppCenterManager.OnAPPUpgradeListener listener;

    /**
     * True when the download is a patch that must be applied to oldApkPath rather than used as it
     * is.
     */
    private boolean smartUpgrade = false;

    /**
     * APK of the currently installed version; it is the base for patching and is deleted after a
     * successful move.
     */
    private String oldApkPath;

    private AppInfo appInfo;

    /**
     * Final location of the verified APK, named after the upgrade's version code.
     */
    private String newApkPath;

    private String appInstallRoot;

    private PatchHelper patchHelper;

    /**
     * Last percentage sent to the listener, so that only changed values are reported.
     */
    private int lastProgress;

    /**
     * Set once the full-package retry has started; this limits the fallback to a single attempt.
     */
    private boolean fellBack = false;

    /**
     * A package that is not installed counts as version 0, so checkVersion treats it as older than
     * appInfo.
     */
    public AppUpgrader(Context context, AppUpgradeInfo upgradeInfo, AppInfo appInfo) {
        PackageInfo pkgInfo = AppUtils.getPackageInfo(context, appInfo.getPackage_name());
        int versionCode = pkgInfo != null ? pkgInfo.versionCode : 0;
        mContext = context;
        this.upgradeInfo = upgradeInfo;
        this.appInfo = appInfo;

        checkVersion(context, appInfo, versionCode);
    }

    // 判断是使用完整包下载还是增量包下载，同时初始化各种路径参数。
    private void checkVersion(Context context,
                              AppInfo appInfo, int versionCode) {

        // Paths and the URL are set only when the installed version is older; otherwise they and
        // downloadUrl stay null.
        if (versionCode < appInfo.getVersion_code()) {
            appInstallRoot = MXUIEngine.getInstance().getAppCenterManager().getAndroidAppInstallRoot();

            appDir = appInstallRoot + upgradeInfo.getApp_id();
            newApkPath = appDir + File.separator + upgradeInfo.getVersion_code() + ".apk";
            File appDirFile = new File(appDir);
            if (!appDirFile.exists())
                appDirFile.mkdir();

            tmpDir = appInstallRoot + File.separator + "tmp";
            // For installed version 12 and upgrade version 15, oldApkPath ends in 12.apk and
            // newApkPath ends in 15.apk, both in the same appDir.
            oldApkPath = appDir + File.separator + versionCode + ".apk";
            File oldFile = new File(oldApkPath);

            File tmpDirFile = new File(tmpDir);

            if (!tmpDirFile.exists()) {
                tmpDirFile.mkdirs();
            }

            // A patch is only usable when the APK of the installed version is still on disk to
            // patch against.
            if (upgradeInfo.isSmartUpgrade() && oldFile.exists()
                    && versionCode < upgradeInfo.getVersion_code()) {
                downloadUrl = upgradeInfo.getSmart_url();

                smartUpgrade = true;
                patchHelper = new PatchHelper(mContext);
            } else {
                downloadUrl = upgradeInfo.getUpgrade_url();
                smartUpgrade = false;
            }
        }
    }

    /**
     * Runs its body at most once per instance: it switches to the full URL and reruns startUpgrade
     * with the stored listener on the UI thread. The cast requires mContext to be an Activity.
     */
    private void retryWithFullDownload() {
        if (!fellBack) {
            fellBack = true;
            downloadUrl = upgradeInfo.getUpgrade_url();
            smartUpgrade = false;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startUpgrade(listener);
                }
            });
        }
    }

    /**
     * Returns without any callback if the installed version already reaches appInfo's version.
     */
    public void startUpgrade(AppCenterManager.OnAPPUpgradeListener listener) {

        PackageInfo pkgInfo =
                AppUtils.getPackageInfo(mContext, appInfo.getPackage_name());

        int versionCode = pkgInfo != null ? pkgInfo.versionCode : 0;
        if (versionCode >= appInfo.getVersion_code()) {
            return;
        }
        lastProgress = 0;
        // 如果存在新版本文件，直接提示安装。
        if (new File(newApkPath).exists() && matchesFingerprint(newApkPath)) {
            AppUtils.installApk(mContext, newApkPath);
        }

        // Stored before the download starts, because the callbacks and retryWithFullDownload read
        // this field, not the parameter.
        this.listener = listener;

        // Patch downloads and full downloads use the same temp name; finished reads the file back
        // from tmpDir under this name.
        final String tempName = upgradeInfo.getApp_id() + "_temp.patch";

        final FilePO fileInfo = new FilePO();
        fileInfo.setDownload_url(downloadUrl);
        fileInfo.setName(tempName);
        fileInfo.setListener(new FileOperationListener() {
            @Override
            public void onProgress(long cur, long total) {
                fileInfo.setStatus(FileStatus.DOWNLOADING);
                // Integer percentage: 512 of 2048 bytes gives 25, and cur 0 reports 0.
                int progress = cur == 0 ? 0 : (int) (cur * 100 / total);
                if (progress != lastProgress) {
                    AppUpgrader.this.listener.onProgressUpdate(progress);
                    lastProgress = progress;
                }
            }

            @Override
            public void finished() {

                // The installed version is read again, since the app may have been updated while
                // the download ran.
                PackageInfo pkgInfo =
                        AppUtils.getPackageInfo(mContext, appInfo.getPackage_name());

                int versionCode = pkgInfo != null ? pkgInfo.versionCode : 0;

                AppUpgrader.this.listener.onDownloadComplete();

                // 如果有安装的版本高于或等于现在要安装的版本，则不再安装。

                if (versionCode >= upgradeInfo.getVersion_code()) {
                    AppUpgrader.this.listener.onDownloadComplete();
                } else {
                    String name = upgradeInfo.getVersion_code() + ".apk";
                    String targetFilePath = tmpDir + File.separator + name;
                    try {
                        if (smartUpgrade) {
                            // Applies the patch to oldApkPath and writes the rebuilt APK to tmpDir
                            // under the version-code name.
                            patchHelper.runPatch(tmpDir + File.separator + tempName,
                                    targetFilePath, oldApkPath);
                        } else {
                            File newPatch = new File(tmpDir + File.separator + tempName);
                            // A full download is renamed to the target name within tmpDir.
                            newPatch.renameTo(new File(targetFilePath));
                        }

                        String fingerPrint = Md5Utils.md5File(new File(targetFilePath));

                        // Only a case-insensitive MD5 match against the expected fingerprint leads
                        // to the move and install.
                        if (fingerPrint.equalsIgnoreCase(upgradeInfo.getFingerprint())) {
                            File dest = new File(appDir);
                            if (!dest.exists()) {
                                dest.mkdirs();
                            }

                            // md5正确则移动到安装目录，然后删除旧版本的apk文件和临时目录，再提示安装。

                            boolean moved =
                                    new File(targetFilePath).renameTo(new File(newApkPath));
                            System.out.println("move result: " + moved);
                            // The old base APK and the tmp directory are removed after the move;
                            // File.delete removes a directory only when it is empty.
                            FileUtils.deleteFile(new File(oldApkPath));
                            new File(tmpDir).delete();
                            AppUtils.installApk(mContext, newApkPath);
                        } else {
                            // A wrong checksum on a patched result triggers the one-time full
                            // download; on a full download it is reported as a failure.
                            if (smartUpgrade) {
                                retryWithFullDownload();
                            } else {
                                AppUpgrader.this.listener.onUpdateFail();
                            }
                        }
                    } catch (IOException e) {
                        // I/O errors report failure with a toast and do not retry.
                        showToast(R.string.mx_toast_download_error);
                        AppUpgrader.this.listener.onUpdateFail();
                    } catch (Throwable t) {
                        // Other errors, such as those from patching, retry with the full package.
                        // Once fellBack is set, the listener hears of the failure and
                        // retryWithFullDownload does nothing.
                        if (fellBack) {
                            AppUpgrader.this.listener.onUpdateFail();
                        }
                        retryWithFullDownload();
                    }
                }
            }

            @Override
            public void error(String error) {
                fileInfo.setStatus(FileStatus.UNDOWNLOAD);
                AppUpgrader.this.listener.onUpdateFail();
            }

            @Override
            public void start() {
                fileInfo.setStatus(FileStatus.DOWNLOADING);
                AppUpgrader.this.listener.onStart();
            }
        });

        File dir = new File(tmpDir + File.separator);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // Downloads into tmpDir; progress and completion come back through the listener set above.
        DownloadManager.getInstance(mContext).startDownload(fileInfo, tmpDir, true, false);
    }

    private void showToast(int resId) {
        AppUtils.showToast(mContext, mContext.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * A null hash, or any exception while hashing, counts as no match.
     */
    private boolean matchesFingerprint(String path) {
        try {
            String fingerPrint = Md5Utils.md5File(new File(path));
            return fingerPrint != null
                    && fingerPrint.equalsIgnoreCase(upgradeInfo.getFingerprint());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Callback contract for chat notifications and for dismissing a notification by text resource
     * id.
     */
    public interface UpgradeNotifier {

        public void onChatNotify(Context context, ChatMessage chatMessage);

        public void dismissNotification(Context context, int textID);

    }
}

/*
 * Copies bundled plugin apps from the APK's assets into the app store home directory on disk.
 * upgrade stores the context's AssetManager in a field and may first wipe the on-disk "appstore"
 * tree. copyPreInstallApp then lists each app folder under appstore/plugin/apps, keeps those whose
 * plugin.properties says a copy is needed, and passes each one to copyWebAppResource. That walks
 * the asset folder recursively with getAssetList and writes every file through copyFile. The
 * instance methods rely on upgrade having set assetManager first, while the static helpers get
 * their own AssetManager from the context.
 */
package com.welbefen.kit.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.FileUtils;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PluginUpgrader {

    /**
     * Shared instance, created lazily by getInstance; it is public, so code can also assign it
     * directly.
     */
    public static PluginUpgrader instance;

    /**
     * Set only by upgrade; copyPreInstallApp and isAppCopyNeeded read it, so calling them before
     * upgrade would find it null.
     */
    private AssetManager assetManager;

    /**
     * 拷贝资源文件
     *
     * @param context
     * @param fromAssetPath assets下文件路径
     * @param toPath        拷贝到目录路径
     */
    public static void copyAssets(Context context, String fromAssetPath, String toPath) {
        List<String> pathAssetList = new ArrayList<String>();
        pathAssetList = getAssetList(context, fromAssetPath);
        for (String filePath : pathAssetList) {
            copyFile(context, filePath, toPath);
        }
    }

    private static void copyFile(Context context, String fromAssetPath, String toPath) {
        String filePath = toPath + "/" + fromAssetPath;
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            File outFile = new File(filePath);
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            // An existing target is removed first so the copy always starts from a new empty file;
            // if it cannot be deleted or created, the file is skipped and the problem is only
            // logged.
            if (outFile.exists() && !outFile.delete()) {
                Log.e("copyAssets", "[copyFile]Can't delete existing file");
                return;
            }
            if (!outFile.createNewFile()) {
                Log.e("copyAssets", "Can't create file: " + outFile.getName());
                return;
            }
            Log.i("copyAssets", "Create file: " + filePath);
            out = new FileOutputStream(outFile);
            // Streams the asset in 1 KB chunks until read returns -1 at its end.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            Log.e("copyAssets", e.getMessage());
            // If the output was already opened, the partial target is closed and deleted; out is
            // nulled so the finally block does not close it a second time. If the asset itself
            // failed to open, out is still null and no file is deleted.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException ce) {
                    Log.e("copyAssets", ce.getMessage());
                }
                out = null;
                new File(filePath).delete();
            }
        }finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                  Log.e("copyAssets", e.getMessage());
                }
            }
            if(null != out){
                try {
                    out.close();
                } catch (IOException e) {
                  Log.e("copyAssets", e.getMessage());
                }
            }
        }
    }

    /**
     * For each app folder that needs a copy, deletes the old on-disk copy with
     * FileUtils.deleteFile and then copies the folder again from assets. The listener is not read
     * here. Because getUpdateApps runs before the loop, an IOException from any one app's
     * properties lands in the catch, and then no app is copied.
     */
    private void copyPreInstallApp(Context context, MXKit.MXKitPrepareResourceListener listener) {
        String from = "appstore" + File.separator + "plugin" + File.separator + "apps";
        try {
            String[] apks = assetManager.list(from);
            ArrayList<String> updateApps = getUpdateApps(context, apks);
            for (String apk : updateApps) {
                FileUtils.deleteFile(new File(MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore"
                        + File.separator + "plugin" + File.separator + "apps" + File.separator + apk));
                String apkPath = "appstore" + File.separator + "plugin" + File.separator
                        + "apps" + File.separator + apk;
                copyWebAppResource(context, apkPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only when the target path under the app store home does not exist yet; an existing
     * folder is left as it is, which is why copyPreInstallApp deletes it first.
     */
    public static void copyWebAppResource(Context context, String from) {
        // 目标文件不存在时从assets复制

        String toDir = MXKit.getInstance().getKitConfiguration().getAppStoreHome();
        File copyFile = new File(toDir + "/" + from);
        if (!copyFile.exists()) {
            copyAssets(context, from, toDir);
        }
    }


    /**
     * AssetManager.list returns no entries for a file, so that path becomes a leaf, while each
     * child of a folder is recursed into. An empty folder also lists nothing and is returned as if
     * it were a file. A listing error is printed and gives an empty list for that path.
     */
    private static List<String> getAssetList(Context context, String fromAssetPath) {
        AssetManager assetManager = context.getAssets();
        List<String> filePathList = new ArrayList<String>();
        try {
            String[] fileList = assetManager.list(fromAssetPath);
            if (fileList.length == 0)//当前路径为文件路径
            {
                filePathList.add(fromAssetPath);
            } else//当前路径为文件夹
            {
                for (int i = 0; i < fileList.length; i++) {
                    filePathList.addAll(getAssetList(context, fromAssetPath + "/" + fileList[i]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePathList;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static PluginUpgrader getInstance() {
        if (instance == null)
            instance = new PluginUpgrader();
        return instance;
    }

    /**
     * Keeps the asset app folder names that isAppCopyNeeded accepts, in their listed order; an
     * IOException for any name stops the whole filter.
     */
    private ArrayList<String> getUpdateApps(Context context, String[] files) throws IOException {
        ArrayList<String> copyAppList = new ArrayList<String>();
        for (String fileDir : files) {
            if (isAppCopyNeeded(context, fileDir)) {
                copyAppList.add(fileDir);
            }
        }
        return copyAppList;
    }

    /**
     * Reads version_code and assets_app from the app's bundled plugin.properties and strips
     * semicolons before parsing. A copy is needed only when an update is needed and assets_app is
     * not "true" (Boolean.valueOf ignores case). A version_code that is still not a number after
     * stripping throws NumberFormatException.
     */
    private boolean isAppCopyNeeded(Context context, String appName) throws IOException {
        InputStream in = assetManager.open(
                "appstore" + File.separator + "plugin" + File.separator + "apps"
                        + File.separator + appName
                        + "/plugin.properties");
        Properties p = new Properties();
        p.load(in);
        String versionCodeStr = (String) p.get("version_code");
        String isAssetApp = (String) p.get("assets_app");

        int assetVersionCode = 0;
        if (!TextUtils.isEmpty(versionCodeStr)) {
            versionCodeStr = versionCodeStr.replace(";", "");
            assetVersionCode = Integer.parseInt(versionCodeStr);
        }
        boolean isUpdateNeeded = true;
        int currentVersionCode = AppCenterManager.getAPPVsrsionCode(context, appName);
        // Example: version_code "12;" parses to 12; an installed version of 10, or 0 from
        // AppCenterManager, means an update is needed, while 12 or higher means it is not.
        if (currentVersionCode == 0 || assetVersionCode > currentVersionCode)
            isUpdateNeeded = true;
        else
            isUpdateNeeded = false;
        boolean isAsset = false;
        if (!TextUtils.isEmpty(isAssetApp)) {
            isAssetApp = isAssetApp.replace(";", "");
            isAsset = Boolean.valueOf(isAssetApp);
        }
        in.close();
        if (isUpdateNeeded && !isAsset)
            return true;
        else
            return false;
    }

    /**
     * Same assets_app lookup as in isAppCopyNeeded, but any IOException, such as a missing
     * plugin.properties, is logged and the result is false.
     */
    public static boolean isAssetApp(Context context, String appName) {
        AssetManager assetManager = context.getAssets();
        boolean isAsset = false;
        try {
            InputStream in = assetManager.open(
                    "appstore" + File.separator + "plugin" + File.separator + "apps"
                            + File.separator + appName
                            + "/plugin.properties");

            Properties p = new Properties();
            p.load(in);
            String isAssetApp = (String) p.get("assets_app");
            if (!TextUtils.isEmpty(isAssetApp)) {
                isAssetApp = isAssetApp.replace(";", "");
                isAsset = Boolean.valueOf(isAssetApp);
            }
            in.close();

        } catch (IOException e) {
            Log.i("PluginUpgrader","could not open config file from asset!");
            isAsset = false;
        }
        return isAsset;
    }

    /**
     * With forceUpdate, or when appStoreHome + "appstore" does not exist, an existing tree is
     * first removed with a shell "rm -rf" and the method waits for that process to end. Both
     * branches then run copyPreInstallApp, so the per-app check and copy happen on every call.
     */
    public void upgrade(boolean forceUpdate, Context context, MXKit.MXKitPrepareResourceListener mxKitPrepareListener)
            throws IOException {
        assetManager = context.getAssets();
        String preInstallPath = MXKit.getInstance().getKitConfiguration().getAppStoreHome()
                + "appstore";
        File preInstallDir = new File(preInstallPath);
        if (forceUpdate || !preInstallDir.exists()) {
            if (preInstallDir.exists()) {
                Process p = Runtime.getRuntime().exec("rm -rf " + preInstallPath);
                Log.i("PluginUpgrader","process:" + p);
                try {
                    p.waitFor();
                } catch (InterruptedException e) {
                    // Restores the thread's interrupt flag before reporting the interruption as an
                    // InterruptedIOException, so callers that check the flag still see it.
                    Thread.currentThread().interrupt();
                    throw new java.io.InterruptedIOException("Interrupted while deleting " + preInstallPath);
                }
            }
            copyPreInstallApp(context, mxKitPrepareListener);
        } else {
            copyPreInstallApp(context, mxKitPrepareListener);
        }
    }

}

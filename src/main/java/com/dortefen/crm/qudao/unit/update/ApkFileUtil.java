package com.dortefen.crm.qudao.unit.update;

import android.content.Context;

import java.io.File;

/**
 * The downloaded APK files of the upgrade (UpdateManager keeps them in 58mis_qd/apk/ on the external storage).
 */
public class ApkFileUtil {

    public static void installApk(Context context, String apkPath) {
        ApkInstaller.install(context, apkPath);
    }

    /**
     * Deletes everything inside the folder (sub-folders included); the folder itself too when
     * deleteSelf. A missing folder is left alone.
     */
    public static void deleteFiles(String dirPath, boolean deleteSelf) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFiles(file.getPath(), true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }
}

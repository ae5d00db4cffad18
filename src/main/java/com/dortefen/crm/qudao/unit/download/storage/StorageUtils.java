/*
 * Computes the download directory path under external storage, checks whether that storage is
 * mounted and creates the directory.
 */
package com.dortefen.crm.qudao.unit.download.storage;

import java.io.File;

public class StorageUtils {
    /**
     * Read once at class load, so a later change of the storage path is not picked up; the
     * trailing slash lets names be appended directly.
     */
    private static final String externalRoot = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    
    public static final String downloadDir = externalRoot + "58Mis_qd/";
    
    /***
     * 外部存储是否可用
     */
    public static boolean isExternalStorageReady() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static boolean isExternalStorageMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
    
    public static void createDownloadDir() throws java.io.IOException {
        File path = new File(downloadDir);
        // mkdir makes only the last path level and its result is ignored, so this returns normally
        // even when the directory was not made.
        if(!path.exists() || !path.isDirectory()) {
            path.mkdir();
        }
    }

}

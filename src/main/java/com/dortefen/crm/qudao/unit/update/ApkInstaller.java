package com.dortefen.crm.qudao.unit.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded APK to the system's package installer.
 */
public class ApkInstaller {

    /**
     * Opens the file with ACTION_VIEW as an APK. NEW_TASK lets a service (DownloadUtil) start it.
     */
    public static void install(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

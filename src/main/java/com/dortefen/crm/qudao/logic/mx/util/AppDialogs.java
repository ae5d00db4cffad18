/*
 * Static helpers for the app's screens: launching the installer for a downloaded APK, formatting
 * byte sizes and date strings, reading the installed version code, checking foreground and network
 * state, and building dialogs and toasts. The upgrade dialog gets its message from
 * buildUpgradeInfo, which formats sizes through formatSize, and its OK button hands the download
 * to UpgradeController. Toasts go through isAppInForeground and are dropped when it reports false.
 * No state is kept between calls; each method works only from the Context and arguments it is
 * given.
 */
package com.dortefen.crm.qudao.logic.mx.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.upgrade.AppUpgradeInfo;
import com.dortefen.crm.qudao.logic.mx.upgrade.UpgradeController;

import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.DateTime;

public class AppDialogs {

    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Treats number as bytes and picks the unit from its size in megabytes: above 1024 MB it
     * prints gigabytes, above 1 MB megabytes, otherwise kilobytes, always with two decimals.
     * Example: 5,242,880 gives tmp 5.0 and "5.00M"; 512,000 gives tmp of about 0.49, so
     * 512000/1024 prints "500.00KB". Exactly 1,048,576 is not above 1 and prints "1024.00KB".
     */
    public static String formatSize(double number) {

        double tmp = number / 1024 / 1024;
        String size;
        if (tmp > 1024) {
            size = new DecimalFormat("#0.00").format(number / 1024 / 1024 / 1024) + "G";
        } else if (tmp > 1) {
            size = new DecimalFormat("#0.00").format(tmp) + "M";
        } else {
            size = new DecimalFormat("#0.00").format((number / 1024)) + "KB";
        }
        return size;
    }

    /**
     * Parses the string with Joda-Time's DateTime constructor and returns "" for null or blank
     * input or when parsing throws. A null or empty format returns the epoch milliseconds as text;
     * otherwise the Joda pattern is applied.
     */
    public static String formatTime(String dateString, String format) {
        if (dateString == null || dateString.trim().length() == 0) {

            return "";
        }

        DateTime time = null;
        try {
            time = new DateTime(dateString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // time is still null here only when the constructor threw.
        if (time == null) {
            return "";
        }
        String result = "";
        if (format == null || "".equals(format)) {
            result = String.valueOf(time.getMillis());
        } else {
            result = time.toString(format);
        }

        return result;
    }

    /**
     * Looks up a fixed package name instead of context.getPackageName(), so the result depends on
     * that package being installed; when it is not, the method returns -1.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.dortefen.crm.qudao", 0);

        } catch (PackageManager.NameNotFoundException e) {

            info = null;
        }
        if (info != null) {
            return info.versionCode;
        }

        return -1;
    }

    /**
     * Both conditions must hold: the top activity of the most recent task belongs to this
     * context's package, and the keyguard is not in restricted input mode. A locked screen
     * therefore reports false even while the app is on top.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
        boolean isScreenOn = !isKeyguardLocked;
        boolean isTop = false;
        // Only one task is requested, so only the most recent task's top activity is compared.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

        if (!task.isEmpty()) {
            ComponentName topActivity = task.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                isTop = true;
            }
        }
        return isTop && isScreenOn;
    }

    /**
     * The title fills the app_upgrade format string with the new version. OK starts the download
     * and dismisses. For a mandatory upgrade no Cancel button is added and the dialog cannot be
     * cancelled with Back or an outside touch, so OK is the only way to close it.
     */
    public static void showUpgradeDialog(final Context context, final AppUpgradeInfo info) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(String.format(context.getString(R.string.app_upgrade), info.getVersion()));
        String upgradeInfo = buildUpgradeInfo(context, info);
        // buildUpgradeInfo never returns null, so the message is left out only when all its parts
        // were absent.
        if (upgradeInfo != null && !"".equals(upgradeInfo)) {
            b.setMessage(upgradeInfo);
        }
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            new UpgradeController(context, info).startDownload(context);
                dialog.dismiss();
            }
        });

        if (!info.isMandatoryUpgrade()) {
            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
        }
        AlertDialog dialog = b.create();
        dialog.setCancelable(info.isMandatoryUpgrade() ? false : true);
        dialog.show();
    }

    /**
     * Appends the description followed by a blank line, then the update-time line, then the size
     * line, each only when present. The size line is left out when getSize() is zero or less; for
     * smart upgrades it shows getSmart_size(), although the check still reads getSize().
     */
    public static String buildUpgradeInfo(Context context, AppUpgradeInfo info) {
        StringBuffer sb = new StringBuffer();
        if (info.getDescription() != null && !"".equals(info.getDescription())) {
            sb.append(info.getDescription()).append("\r\n\r\n");
        }
        if (info.getUpdateTime() != null && !"".equals(info.getUpdateTime())) {
            sb.append(context.getString(R.string.upgrade_info_time));
            sb.append(info.getUpdateTime()).append("\r\n");
        }
        if (info.getSize() > 0) {
            sb.append(context.getString(R.string.upgrade_info_size));
            if (info.isSmartUpgrade())
                sb.append(formatSize(info.getSmart_size()));
            else
                sb.append(formatSize(info.getSize()));
        }
        return sb.toString();
    }

    /**
     * The positive listener is called without a null check, so callers must pass one; the negative
     * listener may be null. Both buttons dismiss after running their callback, and cancelable
     * decides whether Back or an outside touch may close the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String desc,
                                         final DialogInterface.OnClickListener onPositiveButtonClickListener,
                                         final DialogInterface.OnClickListener onNegativeButtonClickListener,
                                         boolean cancelable) {

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setMessage(desc);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveButtonClickListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onNegativeButtonClickListener != null) {
                    onNegativeButtonClickListener.onClick(dialog, which);
                }
                dialog.dismiss();

            }
        });
        AlertDialog dialog = b.create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * The toast is silently dropped whenever isAppInForeground is false, for example while the
     * keyguard is up.
     */
    public static void showToast(Context context, int resourceId, int defaultDuration) {
        if (isAppInForeground(context)) {
            Toast.makeText(context, resourceId, defaultDuration).show();
        }
    }

    public static void showToastText(Context context, String msg, int duration) {
        if (isAppInForeground(context)) {
            Toast.makeText(context, msg, duration).show();
        }
    }


    /**
     * Returns true only when there is an active network and it reports connected; with no active
     * network the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }


}

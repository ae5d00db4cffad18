/*
 * A process-wide singleton that, once init has run, catches uncaught exceptions from every thread,
 * writes one report file per crash and then passes the crash on to the handler installed before
 * it. init must come first, because it supplies the context that saveCrashLog needs for the files
 * directory and the package info.
 */
package com.dortefen.crm.qudao.unit.http.in;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获的异常连同版本与机型信息写入 files/crash_log/crash-时间.log，
 * 之后仍交给系统原来的处理器（照常结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installs this handler for all threads, keeping the previous one to pass crashes on to. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps a repeated init from recording this handler as its own predecessor, which would
        // make forwarding call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Writing the log is best effort; a failure is only logged, so the earlier handler still
        // receives the crash.
        try {
            saveCrashLog(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "cannot write crash log", e);
        }
        // Null when no default handler existed before init; then nothing more happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
        File dir = new File(context.getFilesDir(), "crash_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Date now = new Date();
        // Locale.US keeps the digits ASCII under any device locale; two crashes within one second
        // get the same name, and FileWriter overwrites the earlier file.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now);
        PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + stamp + ".log")));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            writer.println("time=" + now);
            writer.println("versionName=" + info.versionName + " versionCode=" + info.versionCode);
            writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            writer.println("thread=" + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
        Log.e(TAG, "crash log written to " + dir, ex);
    }
}

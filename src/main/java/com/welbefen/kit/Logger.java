package com.welbefen.kit;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Kit debug log with SLF4J-style "{}" placeholders. Lines go to logcat; while debug is enabled
 * (AppPreferenceFlags) they are also appended to the log file LogConfigurator has set.
 */
public class Logger {

    private static final String TAG = "MXKit";

    /** The log file starts over once it grows past this size. */
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    private static File logFile;

    static synchronized void setLogFile(File file) {
        logFile = file;
    }

    /**
     * Each "{}" in format is replaced by the next argument, in order; placeholders without an
     * argument stay as they are.
     */
    public static void debug(String format, Object... args) {
        String message = format(format, args);
        Log.d(TAG, message);
        writeToFile(message);
    }

    static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        StringBuilder out = new StringBuilder();
        int start = 0;
        int argIndex = 0;
        int pos;
        while (argIndex < args.length && (pos = format.indexOf("{}", start)) != -1) {
            out.append(format, start, pos).append(String.valueOf(args[argIndex++]));
            start = pos + 2;
        }
        out.append(format.substring(start));
        return out.toString();
    }

    private static synchronized void writeToFile(String message) {
        Context context = AppEnvironment.getContext();
        if (logFile == null || context == null || !AppPreferenceFlags.isDebugEnabled(context)) {
            return;
        }
        try {
            File dir = logFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            boolean append = logFile.length() < MAX_FILE_SIZE;
            FileWriter writer = new FileWriter(logFile, append);
            try {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + message + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "log file write failed", e);
        }
    }
}

package com.welbefen.kit;

import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: copy, recursive delete, size text, the kind of a file by MIME type, and the
 * installation of a downloaded web app package.
 */
public class FileUtils {

    public static final String KIND_IMAGE = "image";
    public static final String KIND_VIDEO = "video";
    public static final String KIND_AUDIO = "audio";
    public static final String KIND_DOCUMENT = "document";
    public static final String KIND_FILE = "file";

    public static void copyFile(File source, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            copy(in, target);
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not be
     * deleted or the file did not exist.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean result = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                result &= deleteFile(child);
            }
        }
        return file.delete() && result;
    }

    /**
     * Bytes below 1 KB, whole KB below 1 MB, MB with up to two decimals above: 1536 gives "1KB",
     * 1572864 gives "1.5MB".
     */
    public static String formatFileSize(long size) {
        if (size >= 1024 * 1024) {
            return new DecimalFormat("#.##").format(size / (1024f * 1024f)) + "MB";
        }
        if (size >= 1024) {
            return size / 1024 + "KB";
        }
        return size + "B";
    }

    public static boolean isVideo(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("video/");
    }

    public static boolean isAudio(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("audio/");
    }

    /**
     * "image", "video", "audio", "document" (text, PDF, office formats) or "file" (anything else,
     * also a null type).
     */
    public static String getFileKind(String contentType) {
        if (contentType == null) {
            return KIND_FILE;
        }
        String type = contentType.toLowerCase();
        if (type.startsWith("image/")) {
            return KIND_IMAGE;
        }
        if (isVideo(type)) {
            return KIND_VIDEO;
        }
        if (isAudio(type)) {
            return KIND_AUDIO;
        }
        if (type.startsWith("text/") || type.equals("application/pdf") || type.contains("msword")
                || type.contains("ms-excel") || type.contains("ms-powerpoint") || type.contains("officedocument")) {
            return KIND_DOCUMENT;
        }
        return KIND_FILE;
    }

    /**
     * The catalog a downloaded file is filed under: its kind (getFileKind).
     */
    public static String getCatalog(String contentType) {
        return getFileKind(contentType);
    }

    /**
     * The server's icon for the file's kind: {host}/images/<kind>.png?vc=<app version>.
     */
    public static String getThumbnailUrl(String contentType) {
        return MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/" + getFileKind(contentType)
                + ".png?vc=" + MXKit.getInstance().getAppVersionName();
    }

    /**
     * Unpacks the web app package zipPath into tmpDir/<versionCode> and moves the result to the
     * app's folder under the web app install root, replacing the old version. The package itself
     * is kept there as <versionCode>.zip: the next upgrade may be a patch to apply to it.
     */
    public static void installWebApp(String zipPath, String tmpDir, String appId, int versionCode) throws IOException {
        File unpacked = new File(tmpDir, String.valueOf(versionCode));
        deleteFile(unpacked);
        unzip(new File(zipPath), unpacked);

        File target = new File(AppCenterManager.getWebAppInstallRoot() + appId);
        deleteFile(target);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!unpacked.renameTo(target)) {
            copyDirectory(unpacked, target);
            deleteFile(unpacked);
        }
        File kept = new File(target, versionCode + ".zip");
        if (!new File(zipPath).renameTo(kept)) {
            copyFile(new File(zipPath), kept);
            new File(zipPath).delete();
        }
    }

    private static void unzip(File zip, File targetDir) throws IOException {
        String base = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // Entries that would land outside targetDir ("../x") are refused.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    copy(in, out);
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copyDirectory(File source, File target) throws IOException {
        target.mkdirs();
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File dest = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, dest);
            } else {
                copyFile(child, dest);
            }
        }
    }

    /**
     * Writes the rest of in to target; in stays open.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}

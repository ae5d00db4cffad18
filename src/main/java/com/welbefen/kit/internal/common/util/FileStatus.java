package com.welbefen.kit.internal.common.util;

/**
 * Download state of a file (DownloadManager, app upgraders).
 */
public enum FileStatus {
    UNDOWNLOAD, DOWNLOADING, DOWNLOADED
}

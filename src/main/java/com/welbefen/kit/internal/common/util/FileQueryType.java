package com.welbefen.kit.internal.common.util;

/**
 * Which files a file list shows.
 */
public final class FileQueryType {

    /** The files a given user uploaded. */
    public static final int FILE_OWN_BY_USERS = 1;

    /** The files the current user downloaded on this device (the kit's file database). */
    public static final int FILE_DOWNLOADED = 2;

    private FileQueryType() {
    }
}

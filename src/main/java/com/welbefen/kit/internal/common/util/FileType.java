package com.welbefen.kit.internal.common.util;

/**
 * Kind of a file, as told by its MIME type (upload files, circle attachments).
 */
public enum FileType {
    IMAGE, AUDIO, VIDEO, OTHER
}

/*
 * Keeps upload infos in insertion order, and each method holds the list's monitor while it touches
 * the list. peek returns the head without removing it, or null when the queue is empty.
 */
package com.welbefen.kit;

import java.util.ArrayList;
import java.util.List;

public class UploadQueue {

    private List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();

    public UploadQueue() {
        super();
    }

    public void clear() {
        synchronized (files) {
            if (files != null && !files.isEmpty()) {
                files.clear();
            }
        }
    }

    public void enqueue(UploadFileInfo fileInfo) {
        synchronized (files) {
            files.add(fileInfo);
        }
    }

    public UploadFileInfo peek() {
        synchronized (files) {
            UploadFileInfo fileInfo = null;
            if (files != null && files.size() > 0) {
                fileInfo = files.get(0);
            }
            return fileInfo;
        }
    }

    /**
     * remove and contains match by UploadFileInfo.equals, which compares session IDs, so passing a
     * different info with the same ID removes the queued one.
     */
    public void remove(UploadFileInfo fileInfo) {
        synchronized (files) {
            if (files != null && !files.isEmpty()) {
                files.remove(fileInfo);
            }
        }
    }

    public boolean isEmpty() {
        synchronized (files) {
            return files == null ? true : files.isEmpty();
        }
    }

    public boolean contains(UploadFileInfo fileInfo) {
        synchronized (files) {
            return files == null || files.isEmpty() ? false : files
                    .contains(fileInfo);
        }
    }
}

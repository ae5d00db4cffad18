package com.welbefen.kit;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Process-wide transient state of the kit and the clean-up of its caches.
 * <ul>
 * <li>Hand-over between screens: the share payload (String, Uri or List of Uri) put by MXAPI and
 * read by the share targets, and the camera/crop target path.</li>
 * <li>Refresh flags: the conversation list (set when a conversation changed elsewhere, checked by
 * MXChatActivity on resume) and the contact list (set until one server refresh succeeded).</li>
 * <li>clear*: in-memory caches (open chat messages, image memory cache) and temporary or old
 * files under the kit's SD card folders.</li>
 * </ul>
 */
public class CacheCleaner {

    /** No conversation is open. */
    public static final int NO_CONVERSATION = -999;

    private static final long EXPIRED_AGE_MS = 7L * 24 * 60 * 60 * 1000;
    private static final long STALE_AGE_MS = 24L * 60 * 60 * 1000;

    private static CacheCleaner instance;

    private Object shareData;
    private String targetPath;
    private int currentConversationId = NO_CONVERSATION;
    private boolean conversationNeedRefresh = false;
    private boolean contactNeedRefresh = true;
    private boolean circleUnread = false;

    private CacheCleaner() {
    }

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    // ---- share hand-over ----

    public synchronized void putShareData(Object data) {
        shareData = data;
    }

    public synchronized Object getShareData() {
        return shareData;
    }

    public synchronized Object getShareContent() {
        return shareData;
    }

    public synchronized void clearShareContent() {
        shareData = null;
    }

    // ---- camera / crop target ----

    public synchronized void setTargetPath(String path) {
        targetPath = path;
    }

    public synchronized String getTargetPath() {
        return targetPath;
    }

    // ---- open conversation ----

    /**
     * NO_CONVERSATION (-999) when no chat screen is open.
     */
    public synchronized int getCurrentConversationId() {
        return currentConversationId;
    }

    // ---- refresh flags ----

    public synchronized void notifyConversationChanged() {
        conversationNeedRefresh = true;
    }

    public synchronized boolean needsConversationRefresh() {
        return conversationNeedRefresh;
    }

    public synchronized void resetConversationRefresh() {
        conversationNeedRefresh = false;
    }

    /**
     * True until a server refresh of the contacts succeeded (clearContactNeedRefresh), and again
     * after a network switch (resetContactNeedRefresh).
     */
    public synchronized boolean isContactNeedRefresh() {
        return contactNeedRefresh;
    }

    public synchronized void clearContactNeedRefresh() {
        contactNeedRefresh = false;
    }

    public synchronized void resetContactNeedRefresh() {
        contactNeedRefresh = true;
    }

    public synchronized void clearCircleUnread() {
        circleUnread = false;
    }

    // ---- in-memory caches ----

    /**
     * The cached conversation list is stale: it is reloaded the next time the chat list shows.
     */
    public void clean() {
        notifyConversationChanged();
    }

    /**
     * Drops cached images from memory (avatars and icons may have changed) and marks the
     * conversation list stale.
     */
    public void clearCache() {
        clearImageMemoryCache();
        notifyConversationChanged();
    }

    /**
     * Forgets everything held for the signed-in user: hand-over values, flags, the open chat's
     * messages and cached images.
     */
    public void clearUserCache() {
        synchronized (this) {
            shareData = null;
            targetPath = null;
            currentConversationId = NO_CONVERSATION;
            conversationNeedRefresh = true;
            contactNeedRefresh = true;
            circleUnread = false;
        }
        ConversationMessageCache.getInstance().clear();
        clearImageMemoryCache();
    }

    public void clearUserData() {
        clearUserCache();
    }

    public void clear() {
        clearUserCache();
    }

    public void clearAll() {
        clearUserCache();
    }

    /**
     * Drops the stored mini-app list; DataCache.loadApps fetches it again.
     */
    public void clearAppData() {
        LocalCache.delete("apps");
    }

    private void clearImageMemoryCache() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
        }
    }

    // ---- files ----

    /**
     * Deletes the temporary picture files left by an earlier run: plain files directly in the
     * cache root (avatar camera/crop targets) and "...TEMP.ext" camera files in the image engine
     * folder.
     */
    public void clearOnLaunch() {
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (config == null) {
            return;
        }
        deleteFiles(config.getCacheRoot(), false, 0, null, null);
        deleteFiles(config.getImageEnginePath(), false, 0, "TEMP.", null);
    }

    /**
     * Deletes files under the cache root not modified for a week.
     */
    public void clearExpiredCache() {
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (config == null) {
            return;
        }
        deleteFiles(config.getCacheRoot(), true, EXPIRED_AGE_MS, null, null);
    }

    /**
     * Deletes partial downloads (FileDownloadTask's ".tmp" files) older than a day.
     */
    public void clearStaleFiles() {
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (config == null) {
            return;
        }
        deleteFiles(config.getDownloadFileRoot(), false, STALE_AGE_MS, null, FileDownloadTask.TEMP_SUFFIX);
        deleteFiles(config.getDownloadApkRoot(), false, STALE_AGE_MS, null, FileDownloadTask.TEMP_SUFFIX);
    }

    /**
     * Deletes the files (never folders) in dir, optionally in sub-folders, that are older than
     * minAge ms and whose name contains nameContains / ends with nameSuffix when those are given.
     */
    private void deleteFiles(String dir, boolean recursive, long minAge, String nameContains, String nameSuffix) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (f.isDirectory()) {
                if (recursive) {
                    deleteFiles(f.getPath(), true, minAge, nameContains, nameSuffix);
                }
                continue;
            }
            if (nameContains != null && !f.getName().contains(nameContains)) {
                continue;
            }
            if (nameSuffix != null && !f.getName().endsWith(nameSuffix)) {
                continue;
            }
            if (now - f.lastModified() >= minAge) {
                f.delete();
            }
        }
    }
}

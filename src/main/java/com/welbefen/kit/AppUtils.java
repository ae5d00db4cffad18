package com.welbefen.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Static helpers of the kit: directories and database files, the login state, network state,
 * toasts and dialogs, images, files and downloads, apps, phone calls, and opening people and
 * conversations.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /** Largest file that may be sent as an attachment: 20 MB. */
    public static final long MAX_ATTACHMENT_SIZE = 20L * 1024 * 1024;

    /** Captured pictures larger than this (either side, in pixels) are scaled down before upload. */
    private static final int MAX_CAPTURED_IMAGE_SIDE = 1280;

    private static final String LOGGED_IN_KEY = "MX_SHARED_PREFRENCE_LOGGED_IN";

    /** Broadcast with the total unread count of the conversations, extra "unread_count". */
    public static final String EXTRA_UNREAD_COUNT = "unread_count";

    /** handleMessageResult: the changed circle message (MessagePO) in the result data. */
    public static final String EXTRA_MESSAGE_OBJECT = "message_object";

    private static Boolean loggedIn;
    private static volatile boolean resetPasswordMode = false;
    private static volatile boolean networkReady = false;

    // ---- set-up, directories and stored files ----

    /**
     * Keeps the application context and creates the kit's folders on the SD card.
     */
    public static void initialize(Context context) {
        if (AppEnvironment.getContext() == null) {
            AppEnvironment.initEnvironment(context);
        }
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (config == null) {
            return;
        }
        String[] dirs = {config.getCacheRoot(), config.getDownloadFileRoot(), config.getDownloadApkRoot(),
                config.getMailDownloadRoot(), config.getCrashLogRoot()};
        for (String dir : dirs) {
            if (dir != null) {
                new File(dir).mkdirs();
            }
        }
    }

    /**
     * Creates the folder name inside the kit's SD card folder.
     */
    public static void ensureDirectory(String name) {
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (config != null && config.getSdCardFolder() != null) {
            new File(config.getSdCardFolder(), name).mkdirs();
        }
    }

    /**
     * True when the app's database file of this name exists.
     */
    public static boolean fileExists(String databaseName) {
        Context context = AppEnvironment.getContext();
        return context != null && context.getDatabasePath(databaseName).exists();
    }

    public static boolean isDatabaseReady(String databaseName) {
        return fileExists(databaseName);
    }

    /**
     * The preference and local cache databases (token and cached user) both exist.
     */
    public static boolean isDatabaseReady() {
        return fileExists(PreferenceDbHelper.DATABASE_NAME) && fileExists(LocalCache.DATABASE_NAME);
    }

    public static boolean isDatabaseAvailable(String databaseName) {
        return fileExists(databaseName);
    }

    public static void deleteDatabaseFile(String databaseName) {
        Context context = AppEnvironment.getContext();
        if (context != null) {
            context.deleteDatabase(databaseName);
        }
    }

    /**
     * The object LocalCache holds under key, or null.
     */
    public static Object getCachedObject(String key) {
        return LocalCache.read(key);
    }

    /**
     * Reads a serialized object from the legacy object file "key" in the app's files folder;
     * null when absent or unreadable.
     */
    public static Object readObject(String key) {
        Context context = AppEnvironment.getContext();
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), key);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream fileIn = new FileInputStream(file);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                return in.readObject();
            } finally {
                fileIn.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "readObject " + key + " failed", e);
            return null;
        }
    }

    public static void deleteObject(String key) {
        Context context = AppEnvironment.getContext();
        if (context != null) {
            new File(context.getFilesDir(), key).delete();
        }
    }

    // ---- login and network state ----

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(AppPreferenceFlags.preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Kept in memory and in the kit's SharedPreferences, so it survives a restart.
     */
    public static synchronized void setLoggedIn(Context context, boolean value) {
        loggedIn = value;
        preferences(context).edit().putBoolean(LOGGED_IN_KEY, value).commit();
    }

    public static synchronized boolean isLoggedIn(Context context) {
        if (loggedIn == null) {
            initLoginState(context);
        }
        return loggedIn;
    }

    /**
     * Reads the stored state: whether the user was logged in when the app last ran.
     */
    public static synchronized void initLoginState(Context context) {
        loggedIn = preferences(context).getBoolean(LOGGED_IN_KEY, false);
    }

    /**
     * A new session is being set up (token handed over by a web page): not logged in until it
     * completes.
     */
    public static void resetLoginState(Context context) {
        setLoggedIn(context, false);
    }

    /**
     * A refreshed token keeps the session logged in.
     */
    public static void onTokenRefreshed(Context context) {
        setLoggedIn(context, true);
    }

    /**
     * Set while the reset-password web page is shown.
     */
    public static void setResetPasswordMode(Context context, boolean enabled) {
        resetPasswordMode = enabled;
    }

    /**
     * Cleared while the current network (identity) is switched, set again once it is loaded.
     */
    public static void setNetworkReady(Context context, boolean ready) {
        networkReady = ready;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    // ---- toasts and dialogs ----

    /**
     * Shows the text on the main thread, whatever thread calls.
     */
    public static void showToast(final Context context, final String text, final int duration) {
        showToast(context, text, duration, false);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration, false);
    }

    public static void showToastMessage(Context context, String text, int duration) {
        showToast(context, text, duration, false);
    }

    public static void toast(Context context, String text, int duration) {
        showToast(context, text, duration, false);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration, false);
    }

    /**
     * centered: the toast is shown in the middle of the screen.
     */
    public static void showToastRes(Context context, int resId, int duration, boolean centered) {
        showToast(context, context.getString(resId), duration, centered);
    }

    public static void showToastResWithFlag(Context context, int resId, int duration, boolean centered) {
        showToast(context, context.getString(resId), duration, centered);
    }

    private static void showToast(final Context context, final String text, final int duration, final boolean centered) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, duration);
                if (centered) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * OK runs onConfirm, Cancel runs onCancel (either may be null).
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener onConfirm,
                                         DialogInterface.OnClickListener onCancel, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .setCancelable(cancelable)
                .show();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Height of the system navigation bar in pixels, 0 on devices without one. Popups anchored at
     * the bottom are lifted by it.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !res.getBoolean(showId)) {
            return 0;
        }
        int heightId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightId > 0 ? res.getDimensionPixelSize(heightId) : 0;
    }

    public static int getBottomOffset(Context context) {
        return getNavigationBarHeight(context);
    }

    public static int getPopupOffsetY(Context context) {
        return getNavigationBarHeight(context);
    }

    // ---- images ----

    /**
     * Shows the avatar at url with the kit's avatar options.
     */
    public static void displayImage(String url, ImageView imageView) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, imageView, MXKit.getInstance().getAvatarDisplayImageOptions());
        }
    }

    /**
     * Removes the image at url from the memory and disk caches, so it is loaded anew.
     */
    public static void evictImageCache(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (url == null || !loader.isInited()) {
            return;
        }
        MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
    }

    public static void clearImageCache(String url) {
        evictImageCache(url);
    }

    /**
     * A local path taken from a file:// URI, with %-escapes decoded.
     */
    public static String resolveImagePath(String path) {
        return path == null ? null : Uri.decode(path);
    }

    /**
     * The camera's picture, ready to upload: null when nothing was captured, a scaled-down JPEG
     * copy ("..._s.jpg") when a side exceeds 1280 pixels, otherwise the picture itself.
     */
    public static String prepareCapturedImage(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int largest = Math.max(bounds.outWidth, bounds.outHeight);
        if (largest <= MAX_CAPTURED_IMAGE_SIDE) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (largest / (options.inSampleSize * 2) >= MAX_CAPTURED_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File scaled = new File(file.getParentFile(), file.getName() + "_s.jpg");
        try {
            OutputStream out = new FileOutputStream(scaled);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
            return scaled.getPath();
        } catch (Exception e) {
            Log.e(TAG, "prepareCapturedImage failed", e);
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    // ---- files and downloads ----

    public static String formatFileSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    /**
     * The file exists and is not larger than MAX_ATTACHMENT_SIZE.
     */
    public static boolean isAttachmentSizeAllowed(Context context, String path) {
        File file = new File(path);
        return file.isFile() && file.length() <= MAX_ATTACHMENT_SIZE;
    }

    public static boolean isFileSizeAllowed(Context context, String path) {
        return isAttachmentSizeAllowed(context, path);
    }

    /**
     * Opens the file when this identity has downloaded it and it is still in the download folder;
     * otherwise downloads it there (withNetworkCheck: off Wi-Fi the user confirms first).
     */
    public static void openOrDownloadFile(Context context, FilePO file, boolean withNetworkCheck) {
        File local = localCopyOrDownload(context, file, withNetworkCheck);
        if (local != null) {
            new FileOpener(context).openDownloadedFile(local.getPath(), file, context);
        }
    }

    public static void openOrDownloadMessageFile(Context context, ConversationMessage message, boolean withNetworkCheck) {
        File local = localCopyOrDownload(context, toFile(message), withNetworkCheck);
        if (local != null) {
            new FileOpener(context).openMessageFile(local.getPath(), message, context);
        }
    }

    public static void downloadFile(Context context, ConversationMessage message, boolean withNetworkCheck) {
        openOrDownloadMessageFile(context, message, withNetworkCheck);
    }

    public static void downloadMessageFile(Context context, ConversationMessage message, boolean withNetworkCheck) {
        openOrDownloadMessageFile(context, message, withNetworkCheck);
    }

    private static FilePO toFile(ConversationMessage message) {
        FilePO file = new FilePO();
        file.setName(message.getName());
        file.setDownload_url(message.getDownload_url());
        file.setContent_type(message.getContent_type());
        file.setThumbnail_url(message.getThumbnail_url());
        file.setSize(message.getSize());
        return file;
    }

    /**
     * Returns the local copy, or null after starting its download.
     */
    private static File localCopyOrDownload(Context context, FilePO file, boolean withNetworkCheck) {
        String root = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        File local = new File(root, file.getName());
        boolean recorded = new FileDao(context).isDownloaded(file);
        if (recorded && local.isFile()) {
            return local;
        }
        DownloadManager manager = DownloadManager.getInstance(context);
        if (recorded) {
            // Recorded but deleted from the folder: download again.
            manager.startDownload(file, root, true, true);
        } else if (withNetworkCheck) {
            manager.downloadWithNetworkCheck(file, root);
        } else {
            manager.download(file, root);
        }
        return null;
    }

    // ---- apps ----

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Hands the APK file to the system installer.
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static MXAppInfo toMXAppInfo(AppInfo app) {
        MXAppInfo info = new MXAppInfo();
        info.setId(app.getId());
        info.setAppID(app.getApp_id());
        info.setName(app.getName());
        info.setAvatarUrl(app.getAvatarUrlForCopy());
        return info;
    }

    /**
     * The watermark picture web pages overlay: {host}/images/watermark.png?vc=<app version>, or ""
     * when watermarks are switched off in the kit configuration.
     */
    public static String getWaterMarkUrl() {
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (config == null || !config.isWaterMarkEnable()) {
            return "";
        }
        return config.getServerHost() + "/images/watermark.png?vc=" + MXKit.getInstance().getAppVersionName();
    }

    // ---- phone ----

    /**
     * Calls the number (ACTION_CALL); without the call permission the dialer opens with it.
     */
    public static void callNumber(Context context, String number) {
        if (number == null || "".equals(number.trim())) {
            return;
        }
        Uri uri = Uri.parse("tel:" + number.trim());
        Intent call = new Intent(Intent.ACTION_CALL, uri);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(call);
        } catch (SecurityException e) {
            Intent dial = new Intent(Intent.ACTION_DIAL, uri);
            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dial);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no phone app", e);
        }
    }

    public static void dial(Context context, String number) {
        callNumber(context, number);
    }

    public static void dialPhone(Context context, String number) {
        callNumber(context, number);
    }

    /**
     * Calls the number; name and avatar describe the person called.
     */
    public static void makeCall(Context context, String name, String avatarUrl, String number) {
        callNumber(context, number);
    }

    /**
     * The number as shown. When the kit configuration's encryptCellphone is "true", an 11-digit
     * mobile number is masked in the middle: 13812345678 gives 138****5678. Null gives "".
     */
    public static String formatPhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        String trimmed = number.trim();
        if (config != null && "true".equalsIgnoreCase(config.getEncryptCellphone())
                && trimmed.length() == 11 && trimmed.matches("\\d+")) {
            return trimmed.substring(0, 3) + "****" + trimmed.substring(7);
        }
        return number;
    }

    // ---- people and conversations ----

    /**
     * Opens the person's detail screen; for the current identity, the own profile screen.
     */
    public static void showPersonDetail(Context context, int personId) {
        Intent intent;
        UserAccount account = DataCache.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null
                && account.getCurrentIdentity().getId() == personId) {
            intent = new Intent(context, ContactDetailMeActivity.class);
        } else {
            intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra(ContactDetailActivity.EXTRA_PERSON_ID, personId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void viewPersonDetail(Context context, int personId) {
        showPersonDetail(context, personId);
    }

    public static void showPersonInfo(Context context, int personId) {
        showPersonDetail(context, personId);
    }

    public static void viewPersonInfo(Context context, int personId) {
        showPersonDetail(context, personId);
    }

    /**
     * Fills the intent that opens a conversation screen: the conversation ("conversation_object")
     * and its id ("conversation_id"), plus FLAG_ACTIVITY_NEW_TASK when context is no activity.
     */
    public static void fillConversationIntent(Context context, Conversation conversation, Intent intent) {
        intent.putExtra("conversation_object", conversation);
        intent.putExtra("conversation_id", conversation.getConversation_id());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public static void prepareConversationIntent(Context context, Conversation conversation, Intent intent) {
        fillConversationIntent(context, conversation, intent);
    }

    /**
     * After the conversation list changed: the unread total is counted again and broadcast.
     */
    public static void refreshConversationList(Context context, boolean allNetworks) {
        refreshTotalUnreadCount(context, allNetworks);
    }

    /**
     * Counts the unread messages of the conversations that notify (of the current identity, or of
     * all the account's identities) and broadcasts AppConstants.ACTION_CONVERSATION_UPDATE with
     * the total in EXTRA_UNREAD_COUNT.
     */
    public static void refreshTotalUnreadCount(Context context, boolean allNetworks) {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        DBStoreHelper db = DBStoreHelper.getInstance(context);
        int count;
        if (allNetworks && account.getIdentityMap() != null && !account.getIdentityMap().isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (UserIdentity identity : account.getIdentityMap().values()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(identity.getId());
            }
            count = db.getUnreadCountForUsers(ids.toString());
        } else {
            count = db.getUnreadCountForUser(account.getCurrentIdentity().getId());
        }
        Intent intent = new Intent(AppConstants.ACTION_CONVERSATION_UPDATE);
        intent.putExtra(EXTRA_UNREAD_COUNT, Math.max(count, 0));
        context.sendBroadcast(intent);
    }

    /**
     * Result of a screen opened from a circle message list: a changed message (MessagePO in
     * EXTRA_MESSAGE_OBJECT) replaces the entry with the same id; the list is then redrawn.
     */
    public static void handleMessageResult(Activity activity, List<? super MessagePO> messages, BaseAdapter adapter,
                                           int requestCode, int resultCode, Intent data, View listView) {
        if (resultCode != Activity.RESULT_OK || data == null || messages == null) {
            return;
        }
        Object changed = data.getSerializableExtra(EXTRA_MESSAGE_OBJECT);
        if (changed instanceof MessagePO) {
            MessagePO message = (MessagePO) changed;
            for (int i = 0; i < messages.size(); i++) {
                Object item = messages.get(i);
                if (item instanceof MessagePO && message.getMessageItemPO() != null
                        && ((MessagePO) item).getMessageItemPO() != null
                        && ((MessagePO) item).getMessageItemPO().getId() == message.getMessageItemPO().getId()) {
                    messages.set(i, message);
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static void onMessageActivityResult(Activity activity, List<? super MessagePO> messages, BaseAdapter adapter,
                                               int requestCode, int resultCode, Intent data, View listView) {
        handleMessageResult(activity, messages, adapter, requestCode, resultCode, data, listView);
    }
}

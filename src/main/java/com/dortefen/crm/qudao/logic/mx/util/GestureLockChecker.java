package com.dortefen.crm.qudao.logic.mx.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * Local, per-login-name settings of the gesture lock and of chat notifications, and the app-wide
 * lock state. Everything lives in its own preferences file, so clearGestureLock wipes it apart from
 * the app's other preferences.
 *
 * A user's gesture is stored as a SHA-256 of login name and pattern. The lock is "enabled" for a
 * user unless the user skipped setting a gesture. "locked" means the next screen must ask for the
 * gesture: it is set after the app was in the background (BackgroundMonitor) and when a session is
 * resumed with the saved token (check), and cleared by a password login or a verified gesture.
 */
public class GestureLockChecker {

    private static final String PREFS = "gesture_lock";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_LOGIN_NAME = "login_name";
    private static final String KEY_SETUP_OFFER = "setup_offer";

    /** True once this process saw a password login or a verified gesture. */
    private static boolean unlockedInProcess = false;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String loginName, String name) {
        return loginName + "." + name;
    }

    private static boolean getFlag(Context context, String loginName, String name, boolean def) {
        return prefs(context).getBoolean(key(loginName, name), def);
    }

    private static void putFlag(Context context, String loginName, String name, boolean value) {
        prefs(context).edit().putBoolean(key(loginName, name), value).commit();
    }

    private static String hash(String loginName, String pattern) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((loginName + ":" + pattern).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- session events ----

    /**
     * After the kit login with the saved token (splash): the app was not running, so a user who
     * has a gesture must draw it before using the app.
     */
    public static void check(Context context, String loginName) {
        prefs(context).edit().putString(KEY_LOGIN_NAME, loginName).commit();
        setLocked(context, isGestureEnabled(context, loginName) && isLockEnabled(context, loginName));
    }

    /**
     * After a password login: the password stands for the gesture. A user without a gesture who
     * has not declined one is offered to set one on the main screen.
     */
    public static void onLoginSuccess(Context context, String loginName) {
        prefs(context).edit().putString(KEY_LOGIN_NAME, loginName)
                .putBoolean(KEY_SETUP_OFFER, !isGestureEnabled(context, loginName) && isLockEnabled(context, loginName))
                .commit();
        onUnlocked(context);
    }

    /**
     * The guide ends on the login screen, whose password login replaces any pending gesture check.
     */
    public static void onGuideFinished(Context context) {
        setLocked(context, false);
    }

    /** A gesture was verified. */
    public static void onUnlocked(Context context) {
        unlockedInProcess = true;
        setLocked(context, false);
    }

    /** The login name of the last login (password or token). */
    public static String getLoginName(Context context) {
        return prefs(context).getString(KEY_LOGIN_NAME, null);
    }

    /**
     * True once after a password login that should offer setting a gesture; the offer is used up.
     */
    public static boolean takeSetupOffer(Context context) {
        boolean offer = prefs(context).getBoolean(KEY_SETUP_OFFER, false);
        if (offer) {
            prefs(context).edit().putBoolean(KEY_SETUP_OFFER, false).commit();
        }
        return offer;
    }

    // ---- lock state ----

    public static void setLocked(Context context, boolean locked) {
        prefs(context).edit().putBoolean(KEY_LOCKED, locked).commit();
    }

    /** The app is locked and the last logged-in user has a gesture to unlock it with. */
    public static boolean shouldLock(Context context) {
        String loginName = getLoginName(context);
        return prefs(context).getBoolean(KEY_LOCKED, false) && loginName != null
                && isGestureEnabled(context, loginName) && isLockEnabled(context, loginName);
    }

    /**
     * For a screen reached from outside (a share): the gesture is needed when the app is locked or
     * this process has not been unlocked yet.
     */
    public static boolean isLockRequired(Context context, String loginName) {
        if (!isGestureEnabled(context, loginName) || !isLockEnabled(context, loginName)) {
            return false;
        }
        return !unlockedInProcess || prefs(context).getBoolean(KEY_LOCKED, false);
    }

    /** Master clear: drops every gesture, lock state and setting. */
    public static void clearGestureLock(Context context) {
        unlockedInProcess = false;
        prefs(context).edit().clear().commit();
    }

    // ---- the gesture ----

    public static boolean isGestureEnabled(Context context, String loginName) {
        return prefs(context).getString(key(loginName, "gesture"), null) != null;
    }

    public static void setGesture(Context context, String loginName, String pattern) {
        prefs(context).edit().putString(key(loginName, "gesture"), hash(loginName, pattern))
                .putBoolean(key(loginName, "lock"), true).commit();
    }

    public static boolean verifyGesture(Context context, String loginName, String pattern) {
        String stored = prefs(context).getString(key(loginName, "gesture"), null);
        return stored != null && stored.equals(hash(loginName, pattern));
    }

    public static void clearGesture(Context context, String loginName) {
        prefs(context).edit().remove(key(loginName, "gesture")).commit();
    }

    public static boolean isLockEnabled(Context context, String loginName) {
        return getFlag(context, loginName, "lock", true);
    }

    public static void setLockEnabled(Context context, String loginName, boolean enabled) {
        putFlag(context, loginName, "lock", enabled);
    }

    // ---- notification settings ----

    public static boolean isMessageNotificationEnabled(Context context, String loginName) {
        return getFlag(context, loginName, "notify", true);
    }

    /** Same switch as isMessageNotificationEnabled, as read by NotificationHelper. */
    public static boolean isNotificationEnabled(Context context, String loginName) {
        return isMessageNotificationEnabled(context, loginName);
    }

    public static void enableMessageNotification(Context context, String loginName) {
        putFlag(context, loginName, "notify", true);
    }

    public static void disableMessageNotification(Context context, String loginName) {
        putFlag(context, loginName, "notify", false);
    }

    public static boolean isMailNotificationEnabled(Context context, String loginName) {
        return getFlag(context, loginName, "mail_notify", true);
    }

    public static void enableMailNotification(Context context, String loginName) {
        putFlag(context, loginName, "mail_notify", true);
    }

    public static void disableMailNotification(Context context, String loginName) {
        putFlag(context, loginName, "mail_notify", false);
    }

    public static boolean isSoundEnabled(Context context, String loginName) {
        return getFlag(context, loginName, "sound", true);
    }

    public static void enableSound(Context context, String loginName) {
        putFlag(context, loginName, "sound", true);
    }

    public static void disableSound(Context context, String loginName) {
        putFlag(context, loginName, "sound", false);
    }

    public static boolean isShakeEnabled(Context context, String loginName) {
        return getFlag(context, loginName, "shake", true);
    }

    /** Same switch as isShakeEnabled, as read by NotificationHelper. */
    public static boolean isVibrateEnabled(Context context, String loginName) {
        return isShakeEnabled(context, loginName);
    }

    public static void enableShake(Context context, String loginName) {
        putFlag(context, loginName, "shake", true);
    }

    public static void disableShake(Context context, String loginName) {
        putFlag(context, loginName, "shake", false);
    }

    /**
     * 0 no do-not-disturb, 1 at night, 2 all day (SystemSettingDisturbActivity's numbers).
     */
    public static int getDisturbMode(Context context, String loginName) {
        return prefs(context).getInt(key(loginName, "disturb"), 0);
    }

    public static void setDisturbMode(Context context, String loginName, int mode) {
        prefs(context).edit().putInt(key(loginName, "disturb"), mode).commit();
    }

    /**
     * NotificationHelper's alert mode has the disturb mode's numbers: 0 always alerts, 1 only from
     * 08:00 to 22:00, 2 never.
     */
    public static int getNotificationMode(Context context, String loginName) {
        return getDisturbMode(context, loginName);
    }
}

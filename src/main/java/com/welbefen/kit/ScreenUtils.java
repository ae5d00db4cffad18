/*
 * Reads display size, density and orientation from a Context's resources, hides the soft keyboard,
 * and measures an Activity's window. The visible display frame feeds both the status bar height
 * and the content rectangle, whose top is then moved down by the action bar height.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static boolean isLandscape(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        return (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dip at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dip * scale + 0.5f);
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static int getStatusBarHeight(Activity activity) {
        return getVisibleDisplayFrame(activity).top;
    }

    public static Rect getContentRect(Activity activity) {
        Rect rect = getVisibleDisplayFrame(activity);
        rect.top += getActionBarHeight(activity);
        return rect;
    }

    public static Rect getVisibleDisplayFrame(Activity activity) {
        Rect frame = new Rect();
        // The decor view reports the area its window may use once system decorations above it,
        // such as the status bar, are taken out.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame;
    }

    public static int getActionBarHeight(Activity activity) {
        int actionBarHeight = 0;
        try {
            // getActionBar() returns null when the Activity has no action bar; the resulting
            // exception is caught and 0 is returned.
            actionBarHeight = activity.getActionBar().getHeight();
        } catch (Exception e) {
        }
        return actionBarHeight;
    }
}

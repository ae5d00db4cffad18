/*
 * Shows an overlay strip with the calling number at the top of the screen, through a lazily
 * created shared instance. show removes any current view before adding the new one, so only the
 * latest strip is tracked, and dismiss detaches it.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

public class CallInfoWindow {

    private static CallInfoWindow instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CallInfoWindow getInstance() {

        if (instance == null) {
            instance = new CallInfoWindow();
        }

        return instance;
    }

    private View callInfoView;

    private WindowManager windowManager;

    public void dismiss(Context context) {

        if (callInfoView != null) {
            windowManager.removeView(callInfoView);
            callInfoView = null;
        }
    }

    public void show(Context context, String phoneNumber) {

        try {
            // Blocks the calling thread for two seconds before the window is built.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutParams params = new LayoutParams();
        // TYPE_PHONE places the strip above other apps; the flags keep focus away from it and let
        // touches outside it reach the windows below.
        params.type = LayoutParams.TYPE_PHONE;
        params.flags =
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.setTitle(context.getString(R.string.mx_app_name));
        params.gravity = Gravity.TOP;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        // Full width, a fixed height of 200 pixels, pinned to the top.
        params.height = 200;
        // Removes the previous view first, because the callInfoView field holds only one view
        // reference.
        dismiss(context);
        callInfoView = LayoutInflater.from(context).inflate(R.layout.mx_call_info_window, null);

        ((TextView) callInfoView.findViewById(R.id.call_info_number)).setText(context
                .getString(R.string.mx_window_calling) + phoneNumber);
        windowManager.addView(callInfoView, params);
    }

}

/*
 * Reacts to phone state changes. When the phone rings, it pings through UserService, shows the
 * result as a toast and attaches a text overlay with the incoming number. When the phone goes
 * idle, it removes that overlay. The windowManager and floatView fields carry the overlay from the
 * ringing callback to the idle callback.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.welbefen.kit.api.bean.MXError;

public class CallStateListener extends PhoneStateListener {

    private Context context;

    private WindowManager windowManager;

    private TextView floatView;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // open

            UserService userService = new UserService();

            // The outcome of the ping is shown only as a three-second toast of success or failure.
            userService.ping(new ApiCallback(context) {

                @Override
                public void failure(MXError error) {
                    AppUtils.showToast(context, "失败!!!!", 3000);
                }

                @Override
                public void success(Object obj) {
                    AppUtils.showToast(context, "成功!!!!", 3000);
                }

            });

            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            LayoutParams params = new LayoutParams();

            // A system overlay sized to its text; the flags keep it from taking focus or blocking
            // touches elsewhere.
            params.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
            params.flags =
                    LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.format = PixelFormat.RGBA_8888;

            // Each ringing event attaches a new view and stores it here; idle removes only the
            // view stored last.
            floatView = new TextView(context);

            floatView.setText("这是悬浮窗口，来电号码：" + incomingNumber);
            windowManager.addView(floatView, params);


        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            // dismiss
            if (windowManager != null && floatView != null) {
                // Both references exist only after a ringing event; clearing floatView makes a
                // second idle event do nothing.
                windowManager.removeView(floatView);
                floatView = null;
            }

        }
    }
}

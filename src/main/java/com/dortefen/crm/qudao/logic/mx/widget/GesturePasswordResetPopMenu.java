/*
 * Full-width popup for the gesture password screen that offers relogin or cancel. The constructor
 * inflates the layout, wires both buttons, and sets up every way of closing: a tap on the content
 * area, a touch outside the window, the Menu key, or either button. The relogin button casts the
 * stored context to GesturePasswordActivity, so the popup must be created with that activity.
 */
package com.dortefen.crm.qudao.logic.mx.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.activity.GesturePasswordActivity;

/**
 * 手势密码重新登录、取消弹出菜单
 */
public class GesturePasswordResetPopMenu extends PopupWindow {

    private Context context;
    private View contentView = null;
    private TextView reloginButton = null;
    private TextView cancelButton = null;

    public GesturePasswordResetPopMenu(final Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.gesture_password_reset_menu_layout, null);
        reloginButton = (TextView) contentView.findViewById(R.id.relogin_btn);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popup_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it; an empty
        // BitmapDrawable provides one without drawing anything.
        setBackgroundDrawable(new BitmapDrawable());

        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus in touch mode, together with setFocusable on the window, lets the content view
        // receive the Menu key handled below; other keys return false and pass on.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Hands the request to the activity's relogin, then closes the popup.
        reloginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((GesturePasswordActivity) context).relogin(false,true);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}

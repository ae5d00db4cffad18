/*
 * Shows a full-width popup with a single exit view. Its content view has no click listener, so a
 * tap on the content outside the exit view does not close it; only the exit view, an outside touch
 * and the MENU key do.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class SystemExitMenu extends PopupWindow {
    private Context mContext;
    private View exitBtn = null;

    public SystemExitMenu(Context context) {
        super(context);

        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Kept as a local, not a field; only the exit view is stored.
        final View menuView = inflater.inflate(R.layout.mx_system_exit_menu_layout, null);
        // 设置弹出窗体的View
        this.setContentView(menuView);

        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体动画
        this.setAnimationStyle(R.style.mx_popup_animation);

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // 设置空背景
        this.setBackgroundDrawable(new BitmapDrawable());
        menuView.setFocusableInTouchMode(true);

        menuView.setOnKeyListener(new android.view.View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });
        // Tapping the exit view only dismisses the popup; nothing else is done here.
        exitBtn = menuView.findViewById(R.id.menu_exit);
        exitBtn.setClickable(true);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();


            }
        });
    }
}

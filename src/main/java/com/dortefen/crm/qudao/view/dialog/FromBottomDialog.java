/*
 * Shows any given view as a dialog anchored to the bottom of the screen, with a transparent
 * background, a window animation and full screen width.
 */
package com.dortefen.crm.qudao.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortefen.crm.qudao.R;

/**
 * 从底部弹出、宽度铺满屏幕的对话框
 */
public class FromBottomDialog extends Dialog  {
    private Context context;
    private Window window = null;
    
    public FromBottomDialog(Context context) {
        super(context);
        this.context=context;
    }

    private void setupWindow(){
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * The call order matters: the window is styled before show, and the width is written after
     * show. The context must be an Activity, because of the cast used to read the display width.
     */
    public void showContentView(View contentView) {
        setContentView(contentView); 
        setupWindow();
        setCanceledOnTouchOutside(true);
        show();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        window.setAttributes(p);
    }
}

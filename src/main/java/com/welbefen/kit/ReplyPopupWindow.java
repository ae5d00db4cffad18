package com.welbefen.kit;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The like / comment / share / more pop-up shown beside a circle message's comment button. The
 * transparent background lets a touch outside dismiss it.
 */
public class ReplyPopupWindow extends PopupWindow {

    public ReplyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

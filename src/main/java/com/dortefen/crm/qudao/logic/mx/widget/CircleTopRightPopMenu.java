package com.dortefen.crm.qudao.logic.mx.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.dortefen.crm.qudao.R;

/**
 * Top-right menu of the work circle: write a new circle message, or browse the topics. Each item
 * starts its screen and closes the menu.
 */
public class CircleTopRightPopMenu extends PopupWindow {

    /**
     * The context must be an Activity, because the new-message item starts the kit's composer
     * from it.
     */
    public CircleTopRightPopMenu(final Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.circle_top_right_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // The background drawable is what makes outside touches dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());

        contentView.findViewById(R.id.circle_menu_new_message).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MXUIEngine.getInstance().getCircleManager().shareToCircle((Activity) context);
                dismiss();
            }
        });
        contentView.findViewById(R.id.circle_menu_topics).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MXAPI.getInstance(context).viewTopics();
                dismiss();
            }
        });
    }
}

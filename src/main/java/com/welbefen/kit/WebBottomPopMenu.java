/*
 * Builds a bottom popup from the text-size layout. It wires each SIZES button to send message 5 to
 * the handler, with the zoom as a String, and then close. Cancel only closes. The handler is read
 * at tap time, so setHandler may be called after construction; with no handler set, a tap just
 * closes the menu.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * The web page's text size menu, shown at the bottom. Choosing a size sends message 5 with the
 * text zoom in percent as a String ("85", "100", "115", "130") to the page's handler, which
 * applies and remembers it.
 */
public class WebBottomPopMenu extends PopupWindow {

    /**
     * Each row pairs a button id in the layout with its zoom percent. Adding a row binds one more
     * button, which must exist in the layout or findViewById returns null.
     */
    private static final int[][] SIZES = {
            {R.id.mx_web_text_size_small, 85},
            {R.id.mx_web_text_size_normal, 100},
            {R.id.mx_web_text_size_big, 115},
            {R.id.mx_web_text_size_bigger, 130},
    };

    private Handler handler;

    public WebBottomPopMenu(Context context) {
        super(context);
        View menuView = LayoutInflater.from(context).inflate(R.layout.mx_web_bottom_pop_menu, null);
        setContentView(menuView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A PopupWindow without a background does not close on an outside touch or the back key,
        // so a transparent one is set.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (final int[] size : SIZES) {
            menuView.findViewById(size[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        // The percent travels as the message's obj, e.g. "115" for the big button;
                        // the receiver has to parse it back to a number.
                        handler.obtainMessage(5, String.valueOf(size[1])).sendToTarget();
                    }
                    dismiss();
                }
            });
        }
        menuView.findViewById(R.id.mx_web_text_size_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}

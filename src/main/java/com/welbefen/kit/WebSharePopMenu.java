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
 * The web page's "more" menu. Each item sends one message to the page's handler and closes the
 * menu: 0 share to a chat, 1 share to the work circle, 2 copy the link, 3 open in the browser,
 * 4 text size (opens WebBottomPopMenu), 6 add to favorites.
 */
public class WebSharePopMenu extends PopupWindow {

    private static final int[][] ITEMS = {
            {R.id.mx_web_menu_share_chat, 0},
            {R.id.mx_web_menu_share_circle, 1},
            {R.id.mx_web_menu_copy_link, 2},
            {R.id.mx_web_menu_browser, 3},
            {R.id.mx_web_menu_text_size, 4},
            {R.id.mx_web_menu_collect, 6},
    };

    private final View menuView;
    private Handler handler;

    public WebSharePopMenu(Context context) {
        super(context);
        menuView = LayoutInflater.from(context).inflate(R.layout.mx_web_share_pop_menu, null);
        setContentView(menuView);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for an outside touch or the back key to close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (final int[] item : ITEMS) {
            menuView.findViewById(item[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        handler.sendEmptyMessage(item[1]);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * The handler that receives the chosen item; read at each tap.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Gives the menu the page header's colour ("#RRGGBB" or "#AARRGGBB").
     */
    public void applyHeaderColor(String color) throws Exception {
        menuView.setBackgroundColor(ColorHelper.parseArgb(color));
    }
}

/*
 * Shows a full-width popup for one file with two actions: open the file's remote view in
 * MXWebActivity, or hand off to a download listener supplied by the caller. Both actions, a tap on
 * the content, an outside touch and the MENU key all dismiss the popup.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.web.MXWebActivity;

public class FileClickMenu extends PopupWindow {
    private Context mContext;
    private View menuView = null;
    private TextView remoteViewBtn = null;
    private TextView downloadBtn = null;
    /**
     * Set through setDownloadListener; it may stay null, in which case the download button only
     * closes the menu.
     */
    private View.OnClickListener downloadListener;

    public FileClickMenu(Context context, final FilePO file) {
        super(context);

        mContext = context;

        menuView = LayoutInflater.from(mContext).inflate(R.layout.mx_file_click_pop_menu_layout, null);
        remoteViewBtn = (TextView) menuView.findViewById(R.id.remote_view_btn);
        downloadBtn = (TextView) menuView.findViewById(R.id.download_btn);


        // 设置弹出窗体的View
        this.setContentView(menuView);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体动画
        this.setAnimationStyle(R.style.mx_popup_animation);

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // 设置空背景
        this.setBackgroundDrawable(new BitmapDrawable());

        menuView.setClickable(true);
        // 点击菜单视图时关闭弹出框
        menuView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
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

        remoteViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is a plain concatenation of the configured server host and the file's
                // owa URL with no separator added, so one of them must supply the slash between
                // them.
                String url = MXKit.getInstance().getKitConfiguration().getServerHost() + file.getOwa_url();
                MXWebActivity.loadOwaUrl(mContext, url);
                dismiss();

            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the download button as its view argument and runs before
                // the popup is dismissed.
                if (downloadListener != null) {
                    downloadListener.onClick(v);
                }
                dismiss();
            }
        });

    }

    public void setDownloadListener(View.OnClickListener listener) {
        this.downloadListener = listener;
    }

}

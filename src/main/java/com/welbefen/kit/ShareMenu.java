/*
 * Presents a full-width share popup with share-to-chat, share-to-circle and cancel buttons. The
 * two share buttons forward to an optional ShareMenuListener set through setShareListener and then
 * dismiss; cancel, a tap on the content, an outside touch and the MENU key just dismiss.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ShareMenu extends PopupWindow {
    private Context mContext;
    private View menuView = null;
    /**
     * May stay null; each share button then only closes the menu.
     */
    private ShareMenuListener shareListener = null;
    private TextView shareToChatBtn = null;
    private TextView shareToCircleBtn = null;
    private TextView cancel_btn = null;
    
    public ShareMenu(Context context) {
        super(context);

        mContext = context;

        menuView = LayoutInflater.from(mContext).inflate(R.layout.mx_share_menu_layout, null);
        shareToChatBtn = (TextView)menuView.findViewById(R.id.share_to_chat);
        shareToCircleBtn = (TextView)menuView.findViewById(R.id.share_to_circle);
        cancel_btn = (TextView)menuView.findViewById(R.id.cancel_btn);
        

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

        menuView.setClickable(true);
        // 点击菜单视图时关闭弹出框
        menuView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus in touch mode lets the content view receive the MENU key for the listener below.
        menuView.setFocusableInTouchMode(true);

        menuView.setOnKeyListener(new android.view.View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // MENU is consumed only while the popup shows; other keys return false for normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });

        shareToChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the popup is still
                // showing.
                if(shareListener != null) {
                    shareListener.onShareToChat();
                }
                
                dismiss();
            }
        });
        
        shareToCircleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener != null) {
                    shareListener.onShareToCircle();
                }
                
                dismiss();
                
            }
        });
        
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls no listener method.
                dismiss();
            }
        });
    }
    
    public void setShareListener(ShareMenuListener shareMenuListener) {
        this.shareListener = shareMenuListener;
    }
    
    /**
     * Implemented by the owner to carry out the share; the menu does no sharing itself.
     */
    public interface ShareMenuListener {
        public void onShareToChat();
        public void onShareToCircle();
    }
}

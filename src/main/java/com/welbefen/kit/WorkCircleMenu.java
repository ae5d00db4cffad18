/*
 * Full-width popup with a single action button and a cancel button for the work circle. The delete
 * button does no deletion here: it calls the WorkCircleMenuListener set through
 * setDataChangeListener and then dismisses, and setTitle can relabel it. Cancel, a tap on the
 * content, an outside touch and the MENU key only dismiss.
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

public class WorkCircleMenu extends PopupWindow {
    private Context mContext;
    private View menuView = null;
    /**
     * Must be set before the delete button can be tapped, since its handler calls this listener
     * directly.
     */
    private WorkCircleMenuListener dataChangeListener = null;
    private TextView deleteBtn = null;
    private TextView cancel_btn = null;
    
    public WorkCircleMenu(Context context) {
        super(context);

        mContext = context;

        menuView = LayoutInflater.from(mContext).inflate(R.layout.mx_work_circle_menu_layout, null);
        deleteBtn = (TextView)menuView.findViewById(R.id.delete_btn);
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


        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The listener runs before dismiss, so the owner makes its change while the popup
                // is still up.
                dataChangeListener.updateDataAfterChange();
                dismiss();
            }
        });
        
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    
    public void setDataChangeListener(
			WorkCircleMenuListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}


	/**
	 * Sets the delete button's text from a string resource, so the same popup can label its one
	 * action for different uses; cancel keeps its layout text.
	 */
	public void setTitle(int resId)
    {
        deleteBtn.setText(resId);
    }


	/**
	 * Implemented by the owner, which carries out whatever the action button stands for.
	 */
	public interface WorkCircleMenuListener {
    	public void updateDataAfterChange();
    }
}

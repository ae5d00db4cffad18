/*
 * Shows a RemindTimeView built from a list of strings in a full-width popup pinned to the bottom
 * of the screen and centred horizontally. Item taps go to whatever listener the caller passes to
 * setOnItemClickListener, while a click on the view itself dismisses the popup.
 */
package com.dortefen.crm.qudao.view.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.view.widget.remindtimeview.RemindTimeView;

import java.util.List;

public class RemindTimePopWindow {

	private PopupWindow popWindow = null;
	private RemindTimeView remindTimeView = null;

	private Context context;

	public RemindTimePopWindow(Context context, List<String> list) {
		this.context = context;
		initRemindTimeView(list);
		initPopWindow();
	}

	private void initRemindTimeView(List<String> list) {
		// The popup content and setOnItemClickListener both depend on this view, so a null list
		// leaves them with no view to use.
		if (list != null) {
			remindTimeView = new RemindTimeView(context, list);
			remindTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private void initPopWindow() {
		if (popWindow == null) {
			popWindow = new PopupWindow(remindTimeView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popWindow.setAnimationStyle(R.style.RemindTimePopAnimation);
		popWindow.setOutsideTouchable(true);
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
	}

	public void show() {
		if (popWindow != null) {
			// The content view itself is passed as the parent argument of showAtLocation; zero
			// offsets keep the window flush with the bottom edge.
			popWindow.showAtLocation(remindTimeView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		remindTimeView.setOnItemClickListener(listener);
	}

	public void dismiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}
}

/*
 * Inflates mx_phone_call_popup, fills in the person's name, formatted number and avatar, and makes
 * each button dismiss the popup before passing the number on. The listener is read when a button
 * is tapped, not when the popup is built, so setListener can be called after construction as long
 * as it comes before the tap.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Bottom popup for one phone number of a person: call it, or add it to the phone book. The
 * actions go to the MenuActionListener; every button closes the popup.
 */
public class PhoneCallPopup extends PopupWindow {

    public interface MenuActionListener {

        void onWaitCall(String phoneNumber);

        void onAddToMobile(String number);
    }

    /**
     * Null until setListener is called; while it is null, the call and add buttons only close the
     * popup.
     */
    private MenuActionListener listener;

    public PhoneCallPopup(Activity activity, String name, String avatarUrl, final String number) {
        super(activity);
        View content = LayoutInflater.from(activity).inflate(R.layout.mx_phone_call_popup, null);
        ((TextView) content.findViewById(R.id.mx_call_popup_name)).setText(name);
        ((TextView) content.findViewById(R.id.mx_call_popup_number)).setText(AppUtils.formatPhoneNumber(number));
        // The avatar loads asynchronously through ImageLoader with the kit's shared avatar
        // options.
        ImageLoader.getInstance().displayImage(avatarUrl, (ImageView) content.findViewById(R.id.mx_call_popup_avatar),
                MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);

        content.findViewById(R.id.mx_call_popup_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the popup even when no listener is set or the listener
                // opens another screen.
                dismiss();
                if (listener != null) {
                    listener.onWaitCall(number);
                }
            }
        });
        content.findViewById(R.id.mx_call_popup_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAddToMobile(number);
                }
            }
        });
        content.findViewById(R.id.mx_call_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mx_popup_animation);
        // Being focusable lets the popup take the back key, and being outside-touchable lets a tap
        // outside it close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // An empty background drawable is set because, on older Android releases, a PopupWindow
        // without a background does not close on outside touches or the back key.
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }
}

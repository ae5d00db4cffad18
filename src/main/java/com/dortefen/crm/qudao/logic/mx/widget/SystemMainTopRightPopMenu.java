/*
 * Wrap-content popup with three actions: start a new chat, add a contact, and share to the circle.
 * Each action calls a manager from the UI engine singleton with the stored context cast to
 * Activity and then dismisses the popup. The new-chat and circle entries are shown or hidden
 * according to boolean resources that AppInfoUtils looks up by name. The popup must be created
 * with an Activity, or any of the actions throws ClassCastException when clicked.
 */
package com.dortefen.crm.qudao.logic.mx.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.chat.ChatManager;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.util.AppInfoUtils;

public class SystemMainTopRightPopMenu extends PopupWindow {
    private Context context;
    private ChatManager chatManager;
    private View contentView = null;
    private LinearLayout newConversationButton = null;
    private LinearLayout addContactButton = null;
    private LinearLayout newCircleMessageButton = null;

    public SystemMainTopRightPopMenu(final Context context) {
        super(context);
        this.context = context;
        // The chat manager is fetched once when the popup is built; the contact and circle
        // managers are fetched at click time.
        this.chatManager = MXUIEngine.getInstance().getChatManager();
        contentView = LayoutInflater.from(this.context).inflate(R.layout.system_top_right_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // An empty background drawable lets touches outside the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        newConversationButton = (LinearLayout) contentView.findViewById(R.id.btn_new_conversation);

        // The resource is read by name with true as the default, so the entry stays visible unless
        // the resource turns it off. When it is hidden, no click listener is attached.
        boolean show_new_conversation = AppInfoUtils.getBooleanResource(context, "client_show_new_conversation", true);
        if (show_new_conversation) {
            newConversationButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    chatManager.startNewChat((Activity) context);
                    dismiss();
                }
            });
        } else {
            newConversationButton.setVisibility(View.GONE);
        }

        addContactButton = (LinearLayout) contentView.findViewById(R.id.btn_add_contact);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MXUIEngine.getInstance().getContactManager().addContacts((Activity) context);
                dismiss();
            }
        });

        newCircleMessageButton = (LinearLayout) contentView.findViewById(R.id.btn_new_circle_message);
        // Unlike the new-chat flag, a true value here hides the entry, and the listener is
        // attached only when it stays visible.
        boolean disableCircle=AppInfoUtils.getBooleanResourceOrFalse(context,"client_circle_disable_text");
        if(disableCircle){
            newCircleMessageButton.setVisibility(View.GONE);
        }else{
            newCircleMessageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MXUIEngine.getInstance().getCircleManager().shareToCircle((Activity) context);
                    dismiss();
                }
            });
        }

    }
}

/*
 * Builds a full-width popup of actions for one chat message and wires each action to local
 * storage, the message cache or a server call. The constructor hides the buttons that do not apply
 * to the message, then sets the window to close on an outside touch, on a tap on its content and
 * on the MENU key. Delete and revoke both update DBStoreHelper, ConversationMessageCache and the
 * conversation's last message, then notify an optional ConversationMenuListener so the owner can
 * refresh its list. Every action dismisses the popup.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.util.ArrayList;
import java.util.List;

public class ConversationMessageMenu extends PopupWindow {
    private Context mContext;
    private View menuView = null;
    /**
     * Optional; delete and revoke both check it for null, so without it storage is still updated
     * but nobody is told.
     */
    private ConversationMenuListener dataChangeListener = null;
    private TextView deleteBtn = null;
    private TextView copyBtn = null;
    private TextView forwardBtn = null;
    private TextView collectionBtn = null;
    private TextView revokeBtn = null;

    /**
     * type is only passed on to the DBStoreHelper calls; the menu itself never branches on it.
     */
    public ConversationMessageMenu(Context context, final ConversationMessage message, final int type) {
        super(context);

        mContext = context;

        menuView = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_message_menu_layout, null);
        deleteBtn = (TextView) menuView.findViewById(R.id.delete_btn);
        copyBtn = (TextView) menuView.findViewById(R.id.copy_btn);
        forwardBtn = (TextView) menuView.findViewById(R.id.forward_btn);
        collectionBtn = (TextView) menuView.findViewById(R.id.collection_btn);
        revokeBtn = (TextView) menuView.findViewById(R.id.revoke_btn);
        // Visibility is decided once here from the message and never revisited. For example, a
        // text message sent by another user with send state 0 keeps delete, copy, forward and
        // collection, and loses only revoke.
        if (!message.getMessage_type().equals("text_message")) {
            copyBtn.setVisibility(View.GONE);
        }

        if (message.getMessage_type().equals("rich_content_message") || message.getMessage_type().equals("notification")) {
            forwardBtn.setVisibility(View.GONE);
            collectionBtn.setVisibility(View.GONE);
        }

        if (message.getSender_id() != message.getCurrent_user_id()) {
            revokeBtn.setVisibility(View.GONE);
        }

        //插件消息不支持收藏
        if(message.getMessage_type().equals("plugin_message"))
        {
            collectionBtn.setVisibility(View.GONE);
        }

        //发送状态不为0的消息不能收藏
        if (message.getMessageSendState() != 0) {
            collectionBtn.setVisibility(View.GONE);
        }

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
        // Focus in touch mode lets the content view receive key events, so the listener below sees
        // the MENU key while the popup is shown.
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

                // Storage changes before dismiss, so the listener callback inside deleteMessage
                // runs while the popup is still on screen.
                deleteMessage(message, type);


                dismiss();


            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The body passes through StringUtils.htmlToPlainText first, so the clipboard gets
                // the converted text rather than the stored body.
                cbm.setText(StringUtils.htmlToPlainText(message.getBody_text()));
                dismiss();
                AppUtils.showToast(mContext, mContext.getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
            }
        });
        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ConversationSelecterActivity.class);
                it.putExtra("app2app_data_type", 5);
                it.putExtra("is_need_share_confirm", false);
                // setForward changes the same message object the caller handed in, so the flag
                // stays set on it as well as travelling in the intent extra.
                message.setForward(true);
                it.putExtra("forward_message", message);
                mContext.startActivity(it);
                dismiss();
            }
        });

        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionService collectionService = new CollectionService();
                // Collection goes to the server by message id only; nothing local changes, and
                // success just shows a toast.
                collectionService.addMessageCollection(message.getMessage_id(), new ApiCallback(mContext, true, "提示", "正在处理") {
                    @Override
                    public void success(Object result) {
                        AppUtils.showToast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                    }
                });
                dismiss();

            }
        });

        revokeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationService service = new ConversationService();
                // The popup is dismissed right after the request starts, so success runs later
                // against the captured message and context, never against this window's views.
                service.revokeMessage(message.getConversation_id(), message.getMessage_id(), new ApiCallback(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                        DBStoreHelper storeHelper = DBStoreHelper.getInstance(mContext);
                        // The message is rewritten in place: its type becomes revoked_message and
                        // its body becomes the two revoke labels joined, and that body is then
                        // persisted.
                        message.setMessage_type("revoked_message");
                        message.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me) + context.getString(R.string.mx_conversation_message_revoke_label));
                        storeHelper.updateMessageBody(message);

                        // Passing the same object as old and new value keeps the cache entry
                        // pointing at the now-changed message.
                        ConversationMessageCache.getInstance().replaceMessage(message, message);
                        // The last message is recomputed after the body update, so a revoked
                        // latest message shows its new label in the conversation list.
                        storeHelper.updateLastMessage(storeHelper.getLatestMessage(message.getConversation_id(), type), message.getConversation_id(), type);
                        MessageStore.getInstance().markRevoked(message.getMessage_id(), message.getCurrent_user_id());
                        if (dataChangeListener != null)
                            dataChangeListener.updateDataAfterChange();
                    }
                });

                dismiss();
            }
        });
    }

    /**
     * The order matters: the row is deleted first so getLatestMessage picks the newest remaining
     * message for updateLastMessage; then the cache entry is dropped and any pending send is
     * cancelled before the listener refreshes the owner.
     */
    private void deleteMessage(ConversationMessage message, int type) {
        DBStoreHelper storeHelper = DBStoreHelper.getInstance(mContext);
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(message);
        storeHelper.deleteMessages(messages, type);
        storeHelper.updateLastMessage(storeHelper.getLatestMessage(message.getConversation_id(), type), message.getConversation_id(), type);
        ConversationMessageCache.getInstance().removeMessage(message);
        MessageSendManager.getInstance().cancelMessage(message);
        if (dataChangeListener != null)
            dataChangeListener.updateDataAfterChange();
    }


    public void setDataChangeListener(
            ConversationMenuListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public interface ConversationMenuListener {
        void updateDataAfterChange();
    }

}

/*
 * Offers actions on one work-circle message in a full-width popup: favouriting it on the server,
 * and adding or removing a topic through a caller-supplied MessageOptionMenuListener. The
 * constructor decides once, from the thread's topics, whether the remove-topic button appears.
 * Favouriting is done here through CollectionService, while both topic actions only call the
 * listener, so the owner does the actual topic work. Every button, a tap on the content, an
 * outside touch and the MENU key dismiss the popup.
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
import android.widget.Toast;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class MessageOptionMenu extends PopupWindow {
    private Context mContext;
    private View menuView = null;
    /**
     * Optional; both topic buttons check it for null and just dismiss when it is missing.
     */
    private MessageOptionMenuListener optionListener = null;
    private TextView favOptionBtn = null;
    private TextView addTopicBtn = null;
    private TextView removeTopicBtn = null;
    private TextView cancel_btn = null;

    public MessageOptionMenu(Context context, final int menuType, final MessagePO message) {
        super(context);

        mContext = context;

        menuView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_option_menu_layout, null);
        favOptionBtn = (TextView) menuView.findViewById(R.id.fav_option);
        addTopicBtn = (TextView) menuView.findViewById(R.id.add_topic_option);
        removeTopicBtn = (TextView) menuView.findViewById(R.id.remove_topic_option);
        cancel_btn = (TextView) menuView.findViewById(R.id.cancel_btn);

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

        favOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // objectId is the message item's id. threadId is the value used in both URLs
                // below.
                int objectId = message.getMessageItemPO().getId();
                int threadId = message.getThreadVO().getId();
                // The title sent with the favourite is picked per message type from the matching
                // value object; types without a case fall back to the plain body text, the same as
                // text messages.
                String title;
                switch (message.getType()) {
                    case MESSAGE_TYPE_TEXT:
                        title = message.getMessageItemPO().getBody().getPlain();
                        break;
                    case MESSAGE_TYPE_TASK:
                        title = message.getMessageItemPO().getTaskVO().getTitle();
                        break;
                    case MESSAGE_TYPE_ACTIVITY:
                        title = message.getMessageItemPO().getActivityVO().getTitle();
                        break;
                    case MESSAGE_TYPE_POLL:
                        title = message.getMessageItemPO().getVoteVO().getTitle();
                        break;
                    case MESSAGE_TYPE_ANNOUCEMENT:
                        title = message.getMessageItemPO().getAnnouceVO().getTitle();
                        break;
                    default:
                        title = message.getMessageItemPO().getBody().getPlain();
                        break;
                }

                String owaUrl = "#groups/" + message.getGroupPO().getId() + "/threads/show?thread_id=" + threadId;
                String nativeUrl = "native://showThread?" + threadId;
                CollectionService service = new CollectionService();
                // The favourite is stored under the message item's id, while both links point at
                // the thread, so opening it later shows the whole thread.
                service.addCollection(objectId, title, owaUrl, nativeUrl, new ApiCallback(mContext, true, "提示", "正在处理") {
                    @Override
                    public void success(Object result) {
                        AppUtils.showToast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                    }
                });
                dismiss();

            }
        });

        // Add-topic is always visible; only remove-topic depends on the thread's topics.
        addTopicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.addTopicOption();
                }
                dismiss();
            }
        });

        // Remove-topic appears only when the thread has at least one topic; a null or empty list
        // hides it and clears its click listener.
        if (message.getThreadVO().getTopics() != null && !message.getThreadVO().getTopics().isEmpty()) {
            removeTopicBtn.setVisibility(View.VISIBLE);
            removeTopicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        optionListener.removeTopicOption();
                    }
                    dismiss();
                }
            });
        } else {
            removeTopicBtn.setVisibility(View.GONE);
            removeTopicBtn.setOnClickListener(null);
        }

        // Cancel only closes the popup and never calls the listener.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOptionListener(MessageOptionMenuListener optionListener) {
        this.optionListener = optionListener;
    }


    /**
     * Implemented by the owner to perform topic changes; the menu dismisses itself right after
     * each call, so the owner cannot rely on the popup still being shown.
     */
    public interface MessageOptionMenuListener {
        public void addTopicOption();

        public void removeTopicOption();
    }


}

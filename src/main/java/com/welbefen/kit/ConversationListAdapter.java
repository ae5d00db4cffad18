package com.welbefen.kit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.List;

/**
 * Rows of the conversation list: avatar, name, last message (or draft), time and unread mark.
 * The unread count shows in R.id.sms_num for conversations that notify, a plain dot
 * (R.id.sms_unread_image) for muted ones. The adapter shows the caller's list as it is.
 */
public class ConversationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Conversation> conversations;

    public ConversationListAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_list_item, parent, false);
        }
        Conversation conversation = conversations.get(position);
        displayAvatar(context, (ImageView) view.findViewById(R.id.mx_conversation_avatar), conversation);
        ((TextView) view.findViewById(R.id.conversation_name)).setText(getDisplayName(context, conversation));
        ((TextView) view.findViewById(R.id.mx_conversation_last_message)).setText(getLastMessageText(conversation));
        ((TextView) view.findViewById(R.id.mx_conversation_time)).setText(getTimeText(conversation));

        TextView countView = (TextView) view.findViewById(R.id.sms_num);
        View dotView = view.findViewById(R.id.sms_unread_image);
        int unread = conversation.getUnread_messages_count();
        countView.setVisibility(unread > 0 && conversation.isNotify() ? View.VISIBLE : View.GONE);
        countView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        dotView.setVisibility(unread > 0 && !conversation.isNotify() ? View.VISIBLE : View.GONE);
        view.setBackgroundColor(conversation.isTop() ? 0xFFF2F2F2 : Color.TRANSPARENT);
        return view;
    }

    /**
     * The conversation's own name; for a chat without one, the names of the other members (or
     * "group chat" when none is known).
     */
    public static String getDisplayName(Context context, Conversation conversation) {
        String name = conversation.getConversation_name();
        if (name != null && !"".equals(name)) {
            return name;
        }
        name = conversation.convertInterlocutor_user_name(context);
        if ("".equals(name) && conversation.isMultiUser()) {
            name = context.getString(R.string.mx_conversation_multi_title_label);
        }
        return name;
    }

    /**
     * The conversation's avatar; a one-to-one chat without one shows the other person's.
     */
    public static void displayAvatar(Context context, ImageView avatarView, Conversation conversation) {
        String url = conversation.getAvatar_url();
        if ((url == null || "".equals(url)) && !conversation.isMultiUser() && conversation.getInterlocutor_user_ids() != null) {
            for (String id : conversation.getInterlocutor_user_ids().split(",")) {
                CachePerson person = PersonCache.getInstance().getPersonByKey(context, id.trim());
                if (person != null && person.getPersonID() != conversation.getCurrent_user_id()) {
                    url = person.getAvatar_url();
                }
            }
        }
        avatarView.setImageResource(conversation.isMultiUser() ? R.drawable.mx_icon_group_chat : R.drawable.mx_default_icon_avatar);
        if (url != null && !"".equals(url)) {
            if (url.startsWith("/")) {
                url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
            }
            ImageLoader.getInstance().displayImage(url, avatarView, MXKit.getInstance().getAvatarDisplayImageOptions(),
                    AppConstants.IMAGE_LOADING_LISTENER);
        }
    }

    private String getLastMessageText(Conversation conversation) {
        String draft = conversation.getDraftText();
        if (draft != null && !"".equals(draft)) {
            return context.getString(R.string.mx_kit_conversation_draft) + draft;
        }
        String type = conversation.getLast_msg_att_catalog();
        if ("image".equals(type)) {
            return context.getString(R.string.mx_kit_conversation_last_image);
        } else if ("video".equals(type)) {
            return context.getString(R.string.mx_kit_conversation_last_video);
        } else if ("voice_file".equals(type)) {
            return context.getString(R.string.mx_kit_conversation_last_voice);
        } else if ("plugin_message".equals(type)) {
            return context.getString(R.string.mx_kit_conversation_last_plugin);
        } else if ("rich_content_message".equals(type) || "notification".equals(type)) {
            return nonNull(conversation.getLast_msg_article_title());
        } else if (conversation.getLast_msg_att_id() > 0 && conversation.getLast_msg_att_title() != null
                && !"".equals(conversation.getLast_msg_att_title())) {
            return context.getString(R.string.mx_kit_conversation_last_file) + conversation.getLast_msg_att_title();
        }
        String text = nonNull(conversation.getLast_msg_text());
        // htmlToPlainText fails on "" (convertNewlinesToHtml gives null for it)
        return "".equals(text) ? text : StringUtils.htmlToPlainText(text);
    }

    private String getTimeText(Conversation conversation) {
        try {
            return DateUtils.formatChatTime(context, Long.parseLong(conversation.getUpdate_at()));
        } catch (NumberFormatException e) {
            // no time stored (or not in milliseconds): nothing is shown
            return "";
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}

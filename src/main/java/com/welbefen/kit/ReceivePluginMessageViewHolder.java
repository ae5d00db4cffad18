/*
 * Binds one received plugin message. The message body is JSON: its "key" picks a chat plugin
 * registered with the chat manager, and its "data" string is handed to that plugin to build the
 * content view. createCurrentView must run before init because init uses the cached child views.
 * Sender avatar, name and message time are filled in the same way as in the other received-message
 * rows.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;

import java.util.List;

public final class ReceivePluginMessageViewHolder extends ReceivePluginViewHolder {
    private View currentView = null;
    private TextView timeView = null;
    private ImageView avatarView = null;
    private TextView senderNameView = null;
    private LinearLayout pluginContainer = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_plugin_from, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        senderNameView = (TextView) currentView.findViewById(R.id.sender_name);
        pluginContainer = (LinearLayout) currentView.findViewById(R.id.plugin_content);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> message_list) {

        final ConversationMessage message = message_list.get(position);
        // Defaults come back first, so a reused row shows none of the previous sender's avatar,
        // name or long-press action when the person lookup fails or the name is empty.
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        avatarView.setOnLongClickListener(null);
        senderNameView.setText("");
        final CachePerson person = PersonCache.getInstance().getPersonByKey(context, message.getSender_id());
        if (person != null) {
            displayUserAvatar(avatarView, person.getAvatar_url(), position);
            final String userName = person.getName();
            if (userName != null && !"".equals(userName)) {
                avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleAtEvent(userName);
                    }
                });
                displayUserName(senderNameView, userName);
            }
        }

        // Emptied on every bind; without this, a reused row would stack the new plugin view next
        // to the old one.
        pluginContainer.removeAllViews();
        JSONObject bodyJson = null;

        // A body that fails to parse is only logged. bodyJson stays null and the container stays
        // empty.
        try {
            bodyJson = JSONObject.parseObject(message.getBody_text());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bodyJson != null) {
            String key = bodyJson.getString("key");
            // The container stays empty when the key is missing or empty, when no plugin is
            // registered for it, or when the plugin returns a null view.
            if (key != null && !"".equals(key)) {
                MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
                if (plugin != null) {
                    View view = plugin.getPluginView(context, bodyJson.getString("data"));
                    if (view != null) {
                        pluginContainer.addView(view);
                        // Delete on long press is attached to the plugin's own view, since the
                        // container gets no long-press handler here.
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return handleDeleteEvent(position);
                            }
                        });
                    }
                }
            }
        }

        displayMessageTime(timeView, position, message_list);
    }
}

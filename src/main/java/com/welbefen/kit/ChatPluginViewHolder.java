/*
 * Shows a message whose body text is JSON naming a chat plugin. It looks up the plugin by the
 * "key" field, asks it for a view built from the "data" field, and adds that view with a long
 * click that reports the position through handleDeleteEvent.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;

import java.util.List;

public final class ChatPluginViewHolder extends AlonePluginViewHolder {

	@Override
	public void init(Context context, final int position, List<ConversationMessage> messageList) {
		final ConversationMessage message = messageList.get(position);
		String body = message.getBody_text();
		JSONObject json = null;
		try {
			json = JSONObject.parseObject(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json != null) {
			String pluginKey = json.getString("key");
			// A missing or empty "key" also leaves nothing added.
			if (pluginKey != null && !"".equals(pluginKey)) {
				String data = json.getString("data");
				MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
				// An unknown key, or a plugin that returns a null view, adds nothing.
				if(chatPlugin != null){
					View pluginView = chatPlugin.getPluginView(context, data);
					if (pluginView != null) {
						pluginView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return handleDeleteEvent(position);
							}
						});
						addPluginView(pluginView);
					}
				}
			}
		}
	}
}

/*
 * Renders one sent plugin message as a chat row. The message body is parsed as JSON, and its "key"
 * selects an MXChatPlugin from the chat manager. That plugin builds a view from the "data" string,
 * and the view is placed in the container. The spinner and retry icon follow the send state.
 * Delete is attached to the plugin view, and resend to the retry icon.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;

import java.util.List;

public final class PluginMessageViewHolder extends SendPluginViewHolder {

	private View currentView = null;
	private TextView timeView = null;
	private ImageView avatarView = null;
	private LinearLayout pluginContainer = null;
	private ImageView stateView = null;
	private ProgressBar uploadProgressBar = null;

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(
				R.layout.mx_conversation_message_plugin_to, null);
		timeView = (TextView) currentView.findViewById(R.id.message_time);
		avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
		pluginContainer = (LinearLayout) currentView
				.findViewById(R.id.plugin_content);
		stateView = (ImageView) currentView.findViewById(R.id.message_state);
		uploadProgressBar = (ProgressBar) currentView
				.findViewById(R.id.uploading_pb);

		return currentView;
	}

	@Override
	public void init(final Context context, final int position,
			final List<ConversationMessage> messages) {

		final ConversationMessage message = messages.get(position);

		avatarView.setImageResource(R.drawable.mx_default_icon_avatar);

		displayUserAvatar(avatarView, DataCache.getInstance().getCurrentUser()
				.getCurrentIdentity().getAvatar_url(),position);

		// The container is cleared first so that repeated init calls on the same holder do not
		// stack plugin views.
		pluginContainer.removeAllViews();

		JSONObject jsonContent = null;
		try {
			// A parse failure is only logged and leaves jsonContent null. The row then has no
			// plugin content but still shows its state and time.
			jsonContent = JSONObject.parseObject(message.getBody_text());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (jsonContent != null) {
			String plugin_key = jsonContent.getString("key");

			if (plugin_key != null && !"".equals(plugin_key)) {

				// No view is added if the key is missing or empty, if no plugin is registered
				// under it, or if the plugin returns null.
				MXChatPlugin chatPlugin = MXUIEngine.getInstance()
						.getChatManager().getChatPlugin(plugin_key);

				if (chatPlugin != null) {
					View pluginView = chatPlugin.getPluginView(context,
							jsonContent.getString("data"));

					if (pluginView != null) {
						pluginContainer.addView(pluginView);
						// The long-press goes on the plugin view itself, so the delete action is
						// only available when a plugin view was added.
						pluginView
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View view) {
										return handleDeleteEvent(position);
									}
								});

					}
				}
			}

		}
		// 0: sent, 1: sending, 2: send failed
		switch (message.getMessageSendState()) {
		case 0:
			uploadProgressBar.setVisibility(View.GONE);
			stateView.setVisibility(View.GONE);
			break;

		case 1:

			// In the sending state only the spinner is shown. No progress lookup or retry fallback
			// happens here.
			uploadProgressBar.setVisibility(View.VISIBLE);
			stateView.setVisibility(View.GONE);
			break;

		case 2:

			uploadProgressBar.setVisibility(View.GONE);
			stateView.setVisibility(View.VISIBLE);

			stateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Resend for plugin messages calls the base handler directly, without changing
					// or persisting the send state first.
					handleResendEvent(position);
				}
			});

			break;

		}

		displayMessageTime(timeView, position, messages);

	}
}

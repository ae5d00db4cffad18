package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.BaseMessageViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * It's a view holder using to show a individual plugin message.
 *
 */
public abstract class AlonePluginViewHolder extends BaseMessageViewHolder {
    protected LinearLayout pluginContent = null;
    protected View currentView = null;
    /**
     * Subclass must implement this method.
     *
     * The subclass adds its view to the view holder's container through {@link #addPluginView}.
     */
    public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);

    /**
     * Subclass MUST NOT override this method.
     *
     * Inflates the plugin container layout; subclasses implement {@link #init} instead.
     */
    @Override
    public final View createCurrentView(Context context) {
        // Inflated with a null parent, so the layout root's own layout params are not applied
        // here.
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_plugin_alone, null);
        pluginContent = (LinearLayout) currentView.findViewById(R.id.plugin_content);
        return currentView;
    }

    /**
     * Replaces any earlier plugin view, so a reused holder shows only the latest one. Does nothing
     * before createCurrentView has run, because pluginContent is still null. Also does nothing for
     * a null view.
     */
    protected void addPluginView(View pluginView) {
        if (pluginContent != null && pluginView != null) {
            pluginContent.removeAllViews();
            pluginContent.addView(pluginView);
        }
    }
}

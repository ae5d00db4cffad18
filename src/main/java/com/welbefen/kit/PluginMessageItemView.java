/*
 * Message row whose attachment area is driven by a PluginPoll: the shared base inflates and wires
 * the row, the poll is attached to the root view and attachment container, and getItemView binds
 * the base fields before the poll for each message.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.plugin.PluginPoll;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class PluginMessageItemView extends MessageItemView {

    private PluginPoll pluginPoll;
    public PluginMessageItemView(Context context, CircleCallback listener) {
        super(context, listener);
        pluginPoll = new PluginPoll(context, listener);
        pluginPoll.attachViews(currentView, attachmentContainer);

        currentView.setTag(this);
    }

    public View getItemView(MessagePO item) {
        super.bindMessage(item);
        pluginPoll.bind(item,false);
        return currentView;
    }

}

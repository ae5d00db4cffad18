/*
 * Circle-style message row: the shared base builds and wires the row, then a PluginPollHelper is
 * attached to its root view and attachment container, and each getItemView binds the base fields
 * before the helper.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class CircleMessageItemView extends MessageItemView {
    private PluginPollHelper circlePoll;

    public CircleMessageItemView(Context context, CircleCallback listener) {
        super(context, listener);
        circlePoll = new PluginPollHelper(context,false,listener);
        circlePoll.attachViews(currentView, attachmentContainer);
        currentView.setTag(this);
    }

    public View getItemView(MessagePO item) {
        super.bindMessage(item);
        circlePoll.bind(item,false);
        return currentView;
    }
}

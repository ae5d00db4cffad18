/*
 * Deprecated message row that puts a LegacyPollHelper on top of the shared base row: the helper is
 * attached once to the root and attachment container and is bound after the base for every item.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

@Deprecated
public class LegacyMessageItemView extends MessageItemView {
    LegacyPollHelper legacyPoll;

    public LegacyMessageItemView(Context context, CircleCallback listener) {
        super(context, listener);
        legacyPoll = new LegacyPollHelper(context, listener);
        legacyPoll.attachViews(currentView, attachmentContainer);
        currentView.setTag(this);
    }

    public View getItemView(MessagePO item) {
        super.bindMessage(item);
        legacyPoll.bind(item,false);
        return currentView;
    }
}

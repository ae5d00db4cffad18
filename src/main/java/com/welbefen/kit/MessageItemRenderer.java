/*
 * Two-step renderer contract: attach once to a row's root and attachment container, then bind each
 * message.
 */
package com.welbefen.kit;

import android.view.View;
import android.widget.RelativeLayout;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public abstract class MessageItemRenderer {
    public abstract void attachViews(View view, RelativeLayout container);

    public abstract void bind(MessagePO item,boolean detail);
}

/*
 * Combines three child renderers, for polls, activities and announcements, under one body text
 * view. Each child gets its own holder in a single vertical column. attachViews must run before
 * bind, because bind toggles and fills the views that attachViews creates. On each bind the body
 * text is set or hidden, then at most one holder is made visible and only that child is bound.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.internal.circle.plugin.PluginPoll;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

/**
 * The body of a circle message inside a row's attachment container: the message text, then the
 * part its type brings (a poll, an activity with its answers, an announcement). Each part sits in
 * its own holder and only the one matching the message is shown.
 */
public class PluginPollHelper extends MessageItemRenderer {

    private final Context context;
    private final MessageItemRenderer poll;
    private final MessageItemRenderer action;
    private final MessageItemRenderer annouce;
    private SpannableTextView bodyView;
    private RelativeLayout pollHolder;
    private RelativeLayout actionHolder;
    private RelativeLayout annouceHolder;

    /**
     * All three children are built up front and reused for every bind. Only the announcement
     * renderer receives highlighted.
     */
    public PluginPollHelper(Context context, boolean highlighted, CircleCallback listener) {
        this.context = context;
        poll = new PluginPoll(context, listener);
        action = new ActionMessageView(context, listener);
        annouce = new AnnouceMessageView(context, listener, highlighted);
    }

    @Override
    public void attachViews(View view, RelativeLayout container) {
        // The column holds the body, then the poll, activity and announcement holders in that
        // order. It is built once, so bind only switches visibility and never adds or removes
        // views.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        bodyView = new SpannableTextView(context);
        column.addView(bodyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pollHolder = holder(column);
        actionHolder = holder(column);
        annouceHolder = holder(column);
        container.addView(column, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every child attaches its own views into its holder and receives the same row view.
        poll.attachViews(view, pollHolder);
        action.attachViews(view, actionHolder);
        annouce.attachViews(view, annouceHolder);
    }

    private RelativeLayout holder(LinearLayout column) {
        RelativeLayout holder = new RelativeLayout(context);
        column.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    public void bind(MessagePO item, boolean detail) {
        MessageItemPO messageItem = item.getMessageItemPO();
        // A message with no item hides every part, leaving the column empty.
        if (messageItem == null) {
            bodyView.setVisibility(View.GONE);
            pollHolder.setVisibility(View.GONE);
            actionHolder.setVisibility(View.GONE);
            annouceHolder.setVisibility(View.GONE);
            return;
        }
        String body = messageItem.getBody() == null ? null : messageItem.getBody().getPlain();
        // For a task with a missing or empty body, the task title stands in, so body "" with task
        // title "Report" shows "Report".
        if (messageItem.getTaskVO() != null && (body == null || "".equals(body))) {
            body = messageItem.getTaskVO().getTitle();
        }
        if (body != null && !"".equals(body)) {
            // Text that StringUtils.containsLink flags is set unchanged. Any other text goes
            // through convertNewlinesToHtml first.
            bodyView.setText(StringUtils.containsLink(body) ? body : StringUtils.convertNewlinesToHtml(body));
            bodyView.setVisibility(View.VISIBLE);
        } else {
            bodyView.setVisibility(View.GONE);
        }
        MessagePO.MessageType type = item.getType();
        // A holder needs both the matching type and its attachment data. For example, a poll-typed
        // message without vote data shows only its body. Text and task messages never show a
        // holder.
        boolean isPoll = type == MessagePO.MessageType.MESSAGE_TYPE_POLL && messageItem.getVoteVO() != null;
        boolean isAction = type == MessagePO.MessageType.MESSAGE_TYPE_ACTIVITY && messageItem.getActivityVO() != null;
        boolean isAnnouce = type == MessagePO.MessageType.MESSAGE_TYPE_ANNOUCEMENT && messageItem.getAnnouceVO() != null;
        pollHolder.setVisibility(isPoll ? View.VISIBLE : View.GONE);
        actionHolder.setVisibility(isAction ? View.VISIBLE : View.GONE);
        annouceHolder.setVisibility(isAnnouce ? View.VISIBLE : View.GONE);
        // Only the visible child is bound. Hidden children keep whatever they showed last, but
        // their holders stay GONE.
        if (isPoll) {
            poll.bind(item, detail);
        } else if (isAction) {
            action.bind(item, detail);
        } else if (isAnnouce) {
            annouce.bind(item, detail);
        }
    }
}

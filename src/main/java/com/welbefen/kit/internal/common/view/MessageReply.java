/*
 * Rebuilds its whole content on every bindReplies call, turning each reply into one
 * SpannableTextView fed an HTML string. SpannableTextView turns the "#users/<id>" anchor into a
 * person link and the rest of the text into clickable spans. Sender names come from PersonCache,
 * and the numeric id is shown when a name is missing. The tap handler casts the view's context to
 * Activity to start MessageReplyActivity for a result.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.CircleCallback;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.PersonCache;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import java.util.List;

/**
 * The loaded replies under a circle message, one line each: the sender's name (a link to the
 * person) and the reply text. A tap on a line replies to that reply (MessageReplyActivity, request
 * 2); a long press on one's own reply asks the callback to delete it.
 */
public class MessageReply extends LinearLayout {

    public MessageReply(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MessageReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * All lines are removed first, so binding again does not stack lines. A null list leaves the
     * view empty.
     */
    public void bindReplies(final MessagePO message, List<MessagePO> replies, final CircleCallback callback) {
        removeAllViews();
        if (replies == null) {
            return;
        }
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // With no current user, -999 is the value compared against sender ids at the long-press
        // check.
        int currentUserId = account == null ? -999 : account.getCurrentIdentity().getId();
        for (final MessagePO reply : replies) {
            // A reply without a message item is skipped and gets no line at all.
            if (reply.getMessageItemPO() == null) {
                continue;
            }
            int senderId = reply.getMessageItemPO().getSender_id();
            CachePerson sender = PersonCache.getInstance().getPerson(getContext(), senderId);
            StringBuilder html = new StringBuilder();
            // The name is HTML-escaped before it goes inside the anchor, so a name cannot add
            // markup. The id is written raw into "#users/<id>".
            html.append("<a href=\"#users/").append(senderId).append("\">")
                    .append(sender == null ? String.valueOf(senderId) : StringUtils.escapeHtml(sender.getName()))
                    .append("</a>: ");
            String body = reply.getMessageItemPO().getBody() == null ? null : reply.getMessageItemPO().getBody().getPlain();
            // An empty or null body leaves just "Name: ". A body containing a link is appended
            // unchanged; any other body goes through convertNewlinesToHtml first.
            if (body != null && !"".equals(body)) {
                html.append(StringUtils.containsLink(body) ? body : StringUtils.convertNewlinesToHtml(body));
            }
            SpannableTextView line = new SpannableTextView(getContext());
            line.setText(html.toString());
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MessageReplyActivity.class);
                    // The replied-to id travels as a String. Request code 2 returns the result to
                    // the hosting activity's onActivityResult.
                    intent.putExtra("replied_to_id", String.valueOf(reply.getMessageItemPO().getId()));
                    intent.putExtra("send_group_key", message.getGroupPO());
                    ((Activity) getContext()).startActivityForResult(intent, 2);
                }
            });
            // Deletion is offered only on the current user's own replies and only when a callback
            // exists. Returning true consumes the long press, so the reply tap does not also fire.
            if (senderId == currentUserId && callback != null) {
                line.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        callback.messageRemoved(reply);
                        return true;
                    }
                });
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}

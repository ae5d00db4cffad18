/*
 * Feeds a list view of conversations; each row shows an avatar and a display name produced by
 * ConversationListAdapter's static helpers.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.List;

/**
 * Rows to pick a conversation by: avatar and name, as on the conversation list.
 */
public class ConversationSelectAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference: changes the caller makes to this list show once the view is refreshed.
     */
    private final List<Conversation> conversations;

    public ConversationSelectAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Both child views are looked up again on every call,
        // because no holder is kept.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_select_item, parent, false);
        }
        Conversation conversation = conversations.get(position);
        // Uses the same helpers as the main conversation list, so a row here renders like the row
        // there.
        ConversationListAdapter.displayAvatar(context, (ImageView) view.findViewById(R.id.mx_conversation_avatar), conversation);
        ((TextView) view.findViewById(R.id.conversation_name)).setText(
                ConversationListAdapter.getDisplayName(context, conversation));
        return view;
    }
}

/*
 * Binds a list of ContactPeople to rows of avatar and name for an AdapterView, reusing row views
 * through a ViewHolder kept as each row's tag. Positions map straight onto the list, so the list's
 * size and order at each refresh decide what is shown, and avatars load asynchronously through the
 * shared ImageLoader.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of a conversation's members (avatar and name). The list is the caller's and is read as it is
 * at each refresh; null entries show as empty rows.
 */
public class ConversationUserAdapter extends BaseAdapter {
	private final Context context;
	private final List<ContactPeople> users;

	public ConversationUserAdapter(Context context, List<ContactPeople> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_user_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactPeople user = users.get(position);
		// A recycled row may still have a pending load for an earlier user; cancelling it and
		// resetting to the default icon keeps that image from landing on this row.
		ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
		holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
		holder.name.setText(user == null ? "" : user.getPerson_name());
		if (user != null && user.getAvatar_url() != null) {
			ImageLoader.getInstance().displayImage(user.getAvatar_url(), holder.avatar,
					MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}

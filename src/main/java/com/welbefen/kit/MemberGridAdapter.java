package com.welbefen.kit;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The member (or, in VIP mode, the followed-people) grid of the group settings. Besides people the
 * list may hold the settings screen's placeholder cells: an add cell (ADD_MEMBER_ID / ADD_VIP_ID)
 * and a remove cell (REMOVE_MEMBER_ID / REMOVE_VIP_ID); a null entry is a person not in the cache.
 * Taps go to the handler: 0 invite members, 3 add a VIP, 1 show a person, and, after the remove
 * cell has switched the grid to delete mode, 2 remove a member or 4 remove a VIP. The person id
 * travels as a decimal String in obj.
 */
public class MemberGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<ContactPeople> members;
	private Handler handler = null;
	private boolean vipMode = false;
	private boolean deleteMode = false;

	public MemberGridAdapter(Context context, List<ContactPeople> members) {
		this.context = context;
		this.members = members;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setVipMode(boolean vipMode) {
		this.vipMode = vipMode;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mx_member_grid_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.member_avatar);
			holder.action = (TextView) convertView.findViewById(R.id.member_action);
			holder.deleteMark = (TextView) convertView.findViewById(R.id.member_delete_mark);
			holder.name = (TextView) convertView.findViewById(R.id.member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ContactPeople people = members.get(position);
		final int personId = people == null ? 0 : people.getPerson_id();
		boolean isAdd = people != null && (personId == ConversationSettingActivity.ADD_MEMBER_ID
				|| personId == ConversationSettingActivity.ADD_VIP_ID);
		boolean isRemove = people != null && (personId == ConversationSettingActivity.REMOVE_MEMBER_ID
				|| personId == ConversationSettingActivity.REMOVE_VIP_ID);

		holder.deleteMark.setVisibility(View.GONE);
		convertView.setOnClickListener(null);
		if (isAdd || isRemove) {
			holder.avatar.setVisibility(View.GONE);
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setText(isAdd ? "+" : "\u2212");
			holder.name.setText("");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (personId == ConversationSettingActivity.ADD_MEMBER_ID) {
						deleteMode = false;
						send(0, null);
					} else if (personId == ConversationSettingActivity.ADD_VIP_ID) {
						deleteMode = false;
						send(3, null);
					} else {
						deleteMode = !deleteMode;
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder.action.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
			if (people == null) {
				holder.name.setText("");
			} else {
				holder.name.setText(people.getPerson_name());
				if (people.getAvatar_url() != null) {
					ImageLoader.getInstance().displayImage(people.getAvatar_url(), holder.avatar,
							MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
				}
				if (deleteMode) {
					holder.deleteMark.setVisibility(View.VISIBLE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deleteMode) {
							send(vipMode ? 4 : 2, String.valueOf(personId));
						} else {
							send(1, String.valueOf(personId));
						}
					}
				});
			}
		}
		return convertView;
	}

	private void send(int what, String personId) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, personId));
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView action;
		TextView deleteMark;
		TextView name;
	}
}

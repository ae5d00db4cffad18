/*
 * Fills a grid of keyword cells from a list of LabelObject, showing each label's word. The last
 * cell is special. In normal mode it gets a "more" background and optional left and right tag
 * icons. In edit mode it has no tags and stays clickable, while the other cells are disabled and
 * show a delete button. Taps, long presses and delete taps go to an OnKeyWordListener with the
 * group position and the cell's position, which getView stores as a string tag on the view.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LabelObject;

import java.util.List;

/**
 * 功能：关键字gridview的item的适配
 */
public class KeyWordAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {

	private Context context = null;

	private List<LabelObject> labels = null;

	private boolean editMode = false;

	/**
	 * A value of 0 means no tag icon; getView only applies nonzero resource ids.
	 */
	private int leftTagResId = 0;

	private int rightTagResId = 0;

	private OnKeyWordListener listener;

	/**
	 * Passed back unchanged with every callback so a listener shared by several grids can tell
	 * them apart; -1 until setGroupPosition is called.
	 */
	private Integer groupPosition = -1;

	/**
	 * Each callback receives the group set by setGroupPosition and the cell's index into labels.
	 */
	public interface OnKeyWordListener {
		public void onKeyWordDelete(int groupPosition, int position);

		public void onKeyWordClick(int groupPosition, int position);

		public void onKeyWordLongClick(int groupPosition, int position);
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public void setOnKeyWordListener(OnKeyWordListener listener) {
		this.listener = listener;
	}

	public KeyWordAdapter(Context context) {
		this.context = context;
	}

	public void setLabels(List<LabelObject> labels) {
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels != null ? labels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are recycled: the holder and listeners are set up only when a cell is first
		// inflated, and everything that depends on position is reapplied below each time.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.wuba_item_nearby_opp_industry, parent, false);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.key_word_name_layout);

			holder.rightTagImg = (ImageView) convertView
					.findViewById(R.id.key_word_tag_right_img);

			holder.leftTagImg = (ImageView) convertView
					.findViewById(R.id.key_word_tag_left_img);

			holder.nameText = (TextView) convertView
					.findViewById(R.id.key_word_name_tv);

			holder.layout.setOnClickListener(this);
			holder.layout.setOnLongClickListener(this);

			holder.deleteBtn = (ImageView) convertView
					.findViewById(R.id.key_word_delete_btn);
			holder.deleteBtn.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled view can show another position, so the position is stored again as a string
		// on both clickable views; onClick parses it back, e.g. tag "3" gives position 3.
		holder.layout.setTag("" + position);
		holder.deleteBtn.setTag("" + position);

		if (editMode) {

			// With 5 labels, position 4 is the last cell.
			if (position == getCount() - 1) {

				holder.layout.setBackgroundColor(Color.TRANSPARENT);

				if (leftTagResId != 0) {
					holder.leftTagImg.setBackgroundResource(leftTagResId);
				}
				// The tag images get their resources but stay hidden in edit mode.
				holder.leftTagImg.setVisibility(View.GONE);

				if (rightTagResId != 0) {
					holder.rightTagImg.setBackgroundResource(rightTagResId);
				}
				holder.rightTagImg.setVisibility(View.GONE);

				holder.deleteBtn.setVisibility(View.GONE);

				holder.layout.setEnabled(true);

			} else {

				// A disabled layout ignores taps, so in edit mode only the delete button reacts on
				// ordinary cells.
				holder.layout.setEnabled(false);
				holder.deleteBtn.setVisibility(View.VISIBLE);
			}

		} else {

			// In normal mode every cell is enabled with its delete button hidden, and only the
			// last cell can show tag icons, each only if its id is nonzero.
			holder.layout.setEnabled(true);
			holder.deleteBtn.setVisibility(View.GONE);

			if (position == getCount() - 1) {

				holder.layout
						.setBackgroundResource(R.drawable.wuba_nearby_opp_key_word_gv_more_btn);

				if (leftTagResId == 0) {
					holder.leftTagImg.setVisibility(View.GONE);
				} else {
					holder.leftTagImg.setBackgroundResource(leftTagResId);
					holder.leftTagImg.setVisibility(View.VISIBLE);
				}
				if (rightTagResId == 0) {
					holder.rightTagImg.setVisibility(View.GONE);
				} else {
					holder.rightTagImg.setBackgroundResource(rightTagResId);
					holder.rightTagImg.setVisibility(View.VISIBLE);
				}

			} else {

				holder.layout
						.setBackgroundResource(R.drawable.wuba_nearby_opp_key_word_gv_btn);

				holder.leftTagImg.setVisibility(View.GONE);
				holder.rightTagImg.setVisibility(View.GONE);
			}
		}

		// The text is set for every cell, the last one included.
		holder.nameText.setText(labels.get(position).getWord());

		return convertView;
	}

	class ViewHolder {

		LinearLayout layout;
		TextView nameText;
		ImageView rightTagImg;
		ImageView leftTagImg;
		ImageView deleteBtn;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The view id tells which of the two clickable views in a cell was hit.
		case R.id.key_word_name_layout:
			listener.onKeyWordClick(groupPosition,
					Integer.parseInt((String) view.getTag()));
			break;

		case R.id.key_word_delete_btn:
			listener.onKeyWordDelete(groupPosition,
					Integer.parseInt((String) view.getTag()));
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onLongClick(View view) {
		listener.onKeyWordLongClick(groupPosition,
				Integer.parseInt((String) view.getTag()));
		// Returning false leaves the long press unconsumed, so on release the view also performs
		// its normal click and onKeyWordClick follows.
		return false;
	}
}

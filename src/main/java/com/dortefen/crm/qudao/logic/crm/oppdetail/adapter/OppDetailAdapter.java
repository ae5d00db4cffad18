/*
 * Builds a list of exactly five collapsible sections, one per position: base info, contacts,
 * follow records, user and other info. Each section is inflated from its own layout with a fixed
 * Chinese title, and it opens or closes according to the static expandedStates map. Because the
 * position is also the view type, the ListView keeps five separate recycle pools, and a recycled
 * view only comes back to the position that created it. A tap on a section header goes through
 * CellClickListener to the OppDetailCellListener given to setActionListener, which must be set
 * before any header is tapped.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.OppDetailCellListener;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppDetailCellView;

public class OppDetailAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares it and it outlives any single list. Keys are
	 * positions 0 to 4 and a true value means expanded. This class only reads it, and a missing
	 * entry counts as collapsed.
	 */
	public static SparseArray<Boolean> expandedStates = new SparseArray<Boolean>();
	private Context context;
	private OppDetailCellListener actionListener;

	public OppDetailAdapter(Context context, int level) {
		this.context = context;
	}

	public static SparseArray<Boolean> getExpandedStates() {
		return expandedStates;
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least getCount, because getItemViewType returns the position itself and the
		// ListView requires each type to be below this count.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// The item is the stored expanded flag for the position, which can be null.
		return expandedStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setActionListener(OppDetailCellListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled view of the same type and is returned as it is,
		// without re-reading expandedStates.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			// Reached only for positions above 4, which getCount never produces; convertView then
			// stays null.
			default:
				break;
			case 0:
				convertView = createBaseInfoView(convertView, position);
				break;
			case 1:
				convertView = createContactsView(convertView, position);
				break;
			case 2:
				convertView = createFollowView(convertView, position);
				break;
			case 3:
				convertView = createUserView(convertView, position);
				break;
			case 4:
				convertView = createOtherView(convertView, position);
				break;
			}
		}

		return convertView;
	}

	private View createBaseInfoView(View convertView, int position) {
		BaseInfoHolder baseInfoHolder = new BaseInfoHolder();
		// With a null parent the layout root's own width and height attributes are not applied,
		// and the ListView gives the row its default layout params.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.wuba_view_crm_detail_cell_baseinfo, null);
		baseInfoHolder.cell = (OppDetailCellView) convertView
				.findViewById(R.id.cell);
		baseInfoHolder.title = (TextView) convertView
				.findViewById(R.id.title_txt);
		baseInfoHolder.title.setText("基本信息");
		// The null check comes first because unboxing a missing Boolean would throw a
		// NullPointerException.
		if (getExpandedStates().get(position) != null
				&& getExpandedStates().get(position)) {
			baseInfoHolder.cell.expand();
		} else {
			baseInfoHolder.cell.collapse();
		}
		// The listener keeps this cell and position so the callback knows which section was
		// tapped.
		CellClickListener clickListener = new CellClickListener(
				baseInfoHolder.cell, position);
		baseInfoHolder.cell.getHeaderLayout().setOnClickListener(clickListener);
		return convertView;
	}

	private View createContactsView(View convertView, int position) {
		ContactsHolder viewHolder = new ContactsHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.wuba_view_crm_detail_cell_contacts, null);
		viewHolder.cell = (OppDetailCellView) convertView
				.findViewById(R.id.cell);
		viewHolder.title = (TextView) convertView.findViewById(R.id.title_txt);
		viewHolder.addButton = (ImageButton) convertView
				.findViewById(R.id.add_btn);
		viewHolder.title.setText("联系人");
		// The contacts section hides its add button.
		viewHolder.addButton.setVisibility(View.GONE);
		if (getExpandedStates().get(position) != null
				&& getExpandedStates().get(position)) {
			viewHolder.cell.expand();
		} else {
			viewHolder.cell.collapse();
		}
		CellClickListener clickListener = new CellClickListener(viewHolder.cell,
				position);
		viewHolder.cell.getHeaderLayout().setOnClickListener(clickListener);
		return convertView;
	}

	private View createFollowView(View convertView, int position) {
		FollowHolder viewHolder = new FollowHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.wuba_view_crm_opp_detail_cell_follow, null);
		viewHolder.cell = (OppDetailCellView) convertView
				.findViewById(R.id.cell);
		viewHolder.title = (TextView) convertView.findViewById(R.id.title_txt);
		viewHolder.title.setText("跟进记录");
		if (getExpandedStates().get(position) != null
				&& getExpandedStates().get(position)) {
			viewHolder.cell.expand();
		} else {
			viewHolder.cell.collapse();
		}
		CellClickListener clickListener = new CellClickListener(viewHolder.cell,
				position);
		viewHolder.cell.getHeaderLayout().setOnClickListener(clickListener);
		return convertView;
	}

	private View createUserView(View convertView, int position) {
		UserHolder viewHolder = new UserHolder();
		// The user section inflates the same layout as the follow section. It differs only in its
		// title and in hiding the add button.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.wuba_view_crm_opp_detail_cell_follow, null);
		viewHolder.cell = (OppDetailCellView) convertView
				.findViewById(R.id.cell);
		viewHolder.title = (TextView) convertView.findViewById(R.id.title_txt);
		viewHolder.addButton = (ImageButton) convertView
				.findViewById(R.id.add_btn);
		viewHolder.addButton.setVisibility(View.GONE);
		viewHolder.title.setText("用户");
		if (getExpandedStates().get(position) != null
				&& getExpandedStates().get(position)) {
			viewHolder.cell.expand();
		} else {
			viewHolder.cell.collapse();
		}
		CellClickListener clickListener = new CellClickListener(viewHolder.cell,
				position);
		viewHolder.cell.getHeaderLayout().setOnClickListener(clickListener);
		return convertView;
	}

	private View createOtherView(View convertView, int position) {
		OtherHolder baseInfoHolder = new OtherHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.wuba_view_crm_opp_detail_cell_other, null);
		baseInfoHolder.cell = (OppDetailCellView) convertView
				.findViewById(R.id.cell);
		baseInfoHolder.title = (TextView) convertView
				.findViewById(R.id.title_txt);
		baseInfoHolder.title.setText("其他信息");
		if (getExpandedStates().get(position) != null
				&& getExpandedStates().get(position)) {
			baseInfoHolder.cell.expand();
		} else {
			baseInfoHolder.cell.collapse();
		}
		CellClickListener clickListener = new CellClickListener(
				baseInfoHolder.cell, position);
		baseInfoHolder.cell.getHeaderLayout().setOnClickListener(clickListener);
		return convertView;
	}

	// 联系人viewcontainer
	private class ContactsHolder {
		OppDetailCellView cell;
		TextView title;
		ImageButton addButton;
	}

	// 跟进记录viewcontainer
	private class FollowHolder {
		OppDetailCellView cell;
		TextView title;
	}

	// 用户信息viewcontainer
	private class UserHolder {
		OppDetailCellView cell;
		TextView title;
		ImageButton addButton;
	}

	private class BaseInfoHolder {
		OppDetailCellView cell;
		TextView title;
	}

	private class OtherHolder {
		OppDetailCellView cell;
		TextView title;
	}

	class CellClickListener implements View.OnClickListener {
		/**
		 * The cell and position are fixed when the section view is created.
		 */
		private OppDetailCellView cell;
		private int position;

		public CellClickListener(OppDetailCellView cell, int position) {
			this.cell = cell;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// The adapter does not toggle the cell itself. An open cell is reported through
			// onCellLongClick and a closed one through onCellClick, so the listener decides what
			// happens next.
			if (cell.isExpanded()) {
				actionListener.onCellLongClick(cell, position);
			} else {
				actionListener.onCellClick(cell, position);
			}
		}
	};
}

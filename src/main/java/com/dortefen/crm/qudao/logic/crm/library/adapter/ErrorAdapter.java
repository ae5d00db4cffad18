/*
 * Shows a one-row list whose only row is the error layout, inflated fresh on every getView call.
 * The row is tinted only when the second constructor was given a color resource id.
 */
package com.dortefen.crm.qudao.logic.crm.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortefen.crm.qudao.R;

/**
 * 显示系统错误的Adapter
 */
public class ErrorAdapter extends BaseAdapter{
	private Context context = null;
	private View itemView = null;
	/**
	 * -2 marks that no background color was given, so getView leaves the layout's own background
	 * as it is.
	 */
	private int 				backgroundColor = -2;

	public ErrorAdapter(Context context){
		this.context = context;
	}
	
	public ErrorAdapter(Context context,int bgColorId){
		this.context = context;
		backgroundColor = this.context.getResources().getColor(bgColorId);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		itemView = LayoutInflater.from(context).inflate(R.layout.wuba_view_oa_error, null);
		
		if (backgroundColor != -2) {
			itemView.setBackgroundColor(backgroundColor);
		}
		return itemView;
	}

}

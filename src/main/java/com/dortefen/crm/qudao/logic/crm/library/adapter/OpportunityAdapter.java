/*
 * Binds LibraryOpportunitiy records to list rows using the view-holder pattern. The first getView
 * for a new row inflates it and caches its text views in the view's tag, and later calls reuse
 * them. Each row shows a name, a time, a customer name and a bracketed stage. When the name or the
 * customer is empty, a fallback string resource is shown instead.
 */
package com.dortefen.crm.qudao.logic.crm.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.LibraryOpportunitiy;

import java.util.List;

/**
 * 显示商机公海的Adapter
 */
public class OpportunityAdapter extends BaseAdapter{
		
	private Context context = null;
	private int displayMode;// 显示模式
	//公海数据
	private List<LibraryOpportunitiy> opportunities = null;
	
    public OpportunityAdapter(Context context,List<LibraryOpportunitiy> opportunities){
    	this.context = context;
    	this.opportunities = opportunities;
    }

    public void setDisplayMode(int displayMode){
    	this.displayMode = displayMode;
    }
    
    
    /**
     * This only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setOpportunities(List<LibraryOpportunitiy> opportunities){
    	this.opportunities = opportunities;
    }
    
    
    @Override
    public int getCount() {
    	// A null list counts as empty, so the list has no rows until data is set.
    	return opportunities == null ? 0 : opportunities.size();
    }


    @Override
    public Object getItem(int i) {
         return opportunities.get(i);
    }


    @Override
    public long getItemId(int i) {
         return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	OpportunityViewHolder holder = null;

    	if (convertView == null) {
    		holder = new OpportunityViewHolder();
    		// Inflating against parent with attachToRoot false applies the row XML's layout
    		// parameters without adding the view to the parent here.
    		convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_crm_library_opportunitiy,parent,false);
    		holder.themeText = (TextView)convertView.findViewById(R.id.library_opp_theme);
    		holder.refreshTimeText = (TextView)convertView.findViewById(R.id.library_opp_refresh_time);
    		holder.companyText = (TextView)convertView.findViewById(R.id.library_opp_company);
    		holder.libraryTypeText = (TextView)convertView.findViewById(R.id.library_opp_library_type);
            holder.sourceText = (TextView) convertView.findViewById(R.id.library_opp_source);
    	    convertView.setTag(holder);
    	} else{
    		holder = (OpportunityViewHolder)convertView.getTag();
    	}

    	LibraryOpportunitiy opportunitiy = opportunities.get(position);
    	if (!TextUtils.isEmpty(opportunitiy.name)) {
    		holder.themeText.setText(opportunitiy.name);
    	} else{
    		holder.themeText.setText(R.string.no_opportunity_name);
    	}
    	
    	if (!TextUtils.isEmpty(opportunitiy.getRefreshTime())) {
    		holder.refreshTimeText.setVisibility(View.VISIBLE);
    		holder.refreshTimeText.setText(opportunitiy.getRefreshTime());
    	} else{
    		// INVISIBLE rather than GONE keeps the slot's space, so the row layout does not shift.
    		holder.refreshTimeText.setVisibility(View.INVISIBLE);
    	}

    	if (!TextUtils.isEmpty(opportunitiy.getBusinessTime())) {
    		// A business time, when present, overwrites the refresh time in the same view and
    		// makes it visible again, so business time wins if both are set.
    		holder.refreshTimeText.setVisibility(View.VISIBLE);
    		holder.refreshTimeText.setText(opportunitiy.getBusinessTime());
    	}

    	if (!TextUtils.isEmpty(opportunitiy.getCustomerName())) {
    		holder.companyText.setText(opportunitiy.getCustomerName());
    	} else{
    		holder.companyText.setText(R.string.no_customer_name);
    	}

    	if (!TextUtils.isEmpty(opportunitiy.stageName)) {
    		// A stage such as "Lost" is shown as "(Lost)".
    		String stageName = "("+opportunitiy.stageName+")";
    		holder.libraryTypeText.setText(stageName);
    	} else{
    		// The text is cleared explicitly because a recycled row may still show the previous
    		// stage.
    		holder.libraryTypeText.setText("");
    	}

        return convertView;
    }
    
    private static class OpportunityViewHolder{    	
    	
    	private TextView themeText = null; 
    	private TextView refreshTimeText = null;
    	private TextView companyText = null;
    	private TextView libraryTypeText = null;
        TextView sourceText;//来源


    }
}

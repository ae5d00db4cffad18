/*
 * Binds LibraryOpportunitiy records to rows of the private library list, inflating each row once
 * and caching its views in a holder kept in the view's tag. Each row shows a name, a time, a
 * customer and a bracketed stage. It also marks rows flagged by toBeReleased with a release-time
 * label and picks one of two source labels per record. The list is swapped with setOpportunities,
 * after which the caller must call notifyDataSetChanged.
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
 * 显示私有商机库的Adapter
 */
public class PrivateLibraryAdapter extends BaseAdapter{
		
	private Context context = null;
	private int displayMode;// 显示模式
	private List<LibraryOpportunitiy> opportunities = null;

    public PrivateLibraryAdapter(Context context,List<LibraryOpportunitiy> opportunities){
    	this.context = context;
    	this.opportunities = opportunities;
    }

    public void setDisplayMode(int displayMode){
    	this.displayMode = displayMode;
    }
    
    
    public void setOpportunities(List<LibraryOpportunitiy> opportunities){
    	this.opportunities = opportunities;
    }
    
    
    @Override
    public int getCount() {
    	// A null list counts as empty; getItem and getView still expect a non-null list whenever
    	// they are reached.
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

    	PrivateLibraryViewHolder holder = null;

    	if (convertView == null) {
    		holder = new PrivateLibraryViewHolder();
    		// The row is inflated with parent but not attached, so the layout parameters of the
    		// item XML's root apply.
    		convertView = LayoutInflater.from(context).inflate(R.layout.wuba_private_library_item,parent,false);
    		holder.themeText = (TextView)convertView.findViewById(R.id.private_library_theme);//标题
    		holder.refreshTimeText = (TextView)convertView.findViewById(R.id.private_library_refresh_time);//刷新时间
    		holder.releaseTimeText = (TextView) convertView.findViewById(R.id.private_library_release_time_tv);//释放时间
    		holder.companyText = (TextView)convertView.findViewById(R.id.private_library_company_name_tv);//公司名称
    		holder.progressText = (TextView)convertView.findViewById(R.id.private_library_prograss_tv);//进度
            holder.sourceText= (TextView)convertView.findViewById(R.id.private_library_opp_source);
    	    convertView.setTag(holder);
    	} else{
    		holder = (PrivateLibraryViewHolder)convertView.getTag();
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
    		// INVISIBLE keeps the time slot's space, so neighbouring views do not move when a
    		// record has no refresh time.
    		holder.refreshTimeText.setVisibility(View.INVISIBLE);
    	}

    	if (!TextUtils.isEmpty(opportunitiy.getBusinessTime())) {
    		// A non-empty business time replaces the refresh time in the same view and makes it
    		// visible, so it wins whenever both are set.
    		holder.refreshTimeText.setVisibility(View.VISIBLE);
    		holder.refreshTimeText.setText(opportunitiy.getBusinessTime());
    	}

    	if (!TextUtils.isEmpty(opportunitiy.getCustomerName())) {
    		holder.companyText.setText(opportunitiy.getCustomerName());
    	} else{
    		holder.companyText.setText(R.string.no_customer_name);
    	}

    	if (!TextUtils.isEmpty(opportunitiy.stageName)) {
    		// For a stage named "New" the progress view shows "(New)". An empty stage clears the
    		// text so a recycled row does not keep the old value.
    		String stageName = "("+opportunitiy.stageName+")";
    		holder.progressText.setText(stageName);
    	} else{
    		holder.progressText.setText("");
    	}

    	// GONE removes the release label's space entirely, unlike the time view above.
    	if (opportunitiy.toBeReleased()) {
    		holder.releaseTimeText.setVisibility(View.VISIBLE);
    	} else{
    		holder.releaseTimeText.setVisibility(View.GONE);
    	}

        // Both branches set the source text, so a recycled row never keeps a stale source label.
        if (!opportunitiy.isGanjiOpp()) {
            holder.sourceText.setText(context.getString(R.string.crm_58));
        }else {
            holder.sourceText.setText(context.getString(R.string.ganji));
        }

        return convertView;
    }

    private static class PrivateLibraryViewHolder {
    	
    	private TextView themeText = null; 
    	private TextView refreshTimeText = null;
        private TextView releaseTimeText = null;
    	private TextView companyText = null;
    	private TextView progressText = null;
        TextView sourceText;//来源
    }
}

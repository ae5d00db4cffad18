/*
 * Adapts a list of LibraryOpportunitiy rows for a ListView, filling each reused row with name,
 * refresh time, customer and type text. The list is held by reference, so a caller that changes
 * its own list and calls notifyDataSetChanged sees the change. updateItems swaps the reference and
 * leaves notifying to the caller. Each bind also queries the local database to pick the text
 * colour.
 */
package com.dortefen.crm.qudao.logic.crm.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.LibraryOpportunitiy;
import com.dortefen.crm.qudao.logic.base.bean.OppDbModle;
import com.dortefen.crm.qudao.logic.crm.addopp.db.DbHelper;

import java.util.List;

public class LibraryOpportunityAdapter extends BaseAdapter {
    private Context context;
    private List<LibraryOpportunitiy> opportunities;

    public LibraryOpportunityAdapter(Context context, List<LibraryOpportunitiy> opportunities) {
        this.context = context;
        this.opportunities = opportunities;
    }

    /**
     * Swaps in another list without notifying; the caller must call notifyDataSetChanged
     * afterwards, as the search screen does.
     */
    public void updateItems(List<LibraryOpportunitiy> opportunities){
        this.opportunities = opportunities;
    }

    @Override
    public int getCount() {
        return opportunities.size();
    }

    @Override
    public Object getItem(int position) {
        return opportunities.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is no view to reuse. Otherwise, the holder stored
        // in the view's tag supplies the text views.
        ViewHolder viewHolder = null;

        if(null==convertView){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_crm_search_opp, parent, false);
            viewHolder.themeText = (TextView)convertView.findViewById(R.id.search_opp_theme);
            viewHolder.refreshTimeText = (TextView) convertView.findViewById(R.id.search_opp_refresh_time);
            viewHolder.companyText = (TextView) convertView.findViewById(R.id.search_opp_company);
            viewHolder.libraryTypeText = (TextView) convertView.findViewById(R.id.search_opp_library_type);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        LibraryOpportunitiy opportunitiy = opportunities.get(position);

        //本地数据库中已有该商机时以灰色显示
        List<OppDbModle> oppList = DbHelper.query.where("oppId = ?", opportunitiy.getOpportunityId()).find(OppDbModle.class);
        // Both colour branches set both text views, since a reused row may still carry the grey of
        // an earlier item.
        if(null!=oppList&&oppList.size()>0){
            viewHolder.themeText.setTextColor(context.getResources().getColor(R.color.color_9a9a9a));
            viewHolder.companyText.setTextColor(context.getResources().getColor(R.color.color_9a9a9a));
        }else{
            viewHolder.companyText.setTextColor(context.getResources().getColor(R.color.color_333333));
            viewHolder.themeText.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (!TextUtils.isEmpty(opportunitiy.getOpportunityName())){
            viewHolder.themeText.setText(opportunitiy.getOpportunityName());
        }else{
            // Empty names fall back to a string resource, so a reused row does not keep an earlier
            // item's name.
            viewHolder.themeText.setText(R.string.no_opportunity_name);
        }

        if(!TextUtils.isEmpty(opportunitiy.getRefreshTime())){
            viewHolder.refreshTimeText.setVisibility(View.VISIBLE);
            viewHolder.refreshTimeText.setText(opportunitiy.getRefreshTime());
        }else{
            // INVISIBLE hides the time but keeps its space in the row layout.
            viewHolder.refreshTimeText.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(opportunitiy.getCustomerName())){
            viewHolder.companyText.setText(opportunitiy.getCustomerName());
        }else{
            viewHolder.companyText.setText(R.string.no_customer_name);
        }
        // Joins library type and stage: type "A" with stage "B" gives "A(B)", a stage alone gives
        // "(B)", and neither gives an empty label.
        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(opportunitiy.getLibraryType())){
            sb.append(opportunitiy.getLibraryType());
        }
        if(!TextUtils.isEmpty(opportunitiy.getOpportunityStage())){
            sb.append("("+opportunitiy.getOpportunityStage()+")");
        }
        viewHolder.libraryTypeText.setText(sb.toString());

        return convertView;
    }


    /**
     * Caches the four text views of a row so that getView skips findViewById when a row is reused.
     */
    private static class ViewHolder{
        TextView themeText = null;
        TextView refreshTimeText = null;
        TextView companyText = null;
        TextView libraryTypeText = null;
    }
}

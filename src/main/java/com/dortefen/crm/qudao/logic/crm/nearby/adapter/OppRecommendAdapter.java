/*
 * Binds OppDetails records to rows showing a name, a distance, a fixed industry label, a library
 * label and an address. The list is read directly on each getView call, and getCount treats a null
 * list as empty. Rows are recycled through a ViewHolder kept in the view tag, so each call
 * overwrites every field of the row.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;

import java.util.List;

/**
 * 推荐商机列表
 */
public class OppRecommendAdapter extends BaseAdapter {

    private Context context;
    private List<OppDetails> details;

    public OppRecommendAdapter(Context context, List<OppDetails> details) {
        this.context = context;
        this.details = details;
    }

    /**
     * Replaces the list without notifying the list view, so notifyDataSetChanged has to follow for
     * the rows to be rebuilt.
     */
    public void setDetails(List<OppDetails> details) {
        this.details = details;
    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when no recycled view is available, and caches its five TextViews in
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_nearby_opp_recommend_opp_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nearby_opp_recommend_opp_name_tv);
            holder.distanceText = (TextView) convertView.findViewById(R.id.nearby_opp_recommend_distance_tv);
            holder.industryText = (TextView) convertView.findViewById(R.id.nearby_opp_recommend_opp_industry_tv);
            holder.libraryText = (TextView) convertView.findViewById(R.id.nearby_opp_recommend_opp_library_tv);
            holder.addressText = (TextView) convertView.findViewById(R.id.nearby_opp_recommend_opp_address_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OppDetails item = details.get(position);
        holder.nameText.setText(item.getOppName());
        // The distance is shown with a metre suffix, so a distance of 250 reads "250m"; the name
        // is set without any fallback.
        holder.distanceText.setText(String.valueOf(item.getDistance() + "m"));
        // The industry label is always the constant text "CRM", whatever the record holds.
        holder.industryText.setText("CRM");
        // A null or empty address is replaced by a fixed notice, so the row never shows a blank
        // address.
        if(TextUtils.isEmpty(item.getAddress())){
            holder.addressText.setText("该商机暂无地址");
        }else {
            holder.addressText.setText(item.getAddress());
        }

        // The label is the library type, followed by the stage in parentheses when one exists.
        // Type A with stage B shows "A(B)", and without a stage only "A" appears. The label is
        // cleared when no type is present.
        if(!TextUtils.isEmpty(item.getLibraryType())){
            StringBuffer sb = new StringBuffer();
            sb.append(item.getLibraryType());
            if (!TextUtils.isEmpty(item.getOpportunityStage())){
                sb.append("(");
                sb.append(item.getOpportunityStage());
                sb.append(")");
            }

            holder.libraryText.setText(sb.toString());
        } else {
            // Clearing the label matters because a recycled row would otherwise keep the previous
            // record's type and stage.
            holder.libraryText.setText("");
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        TextView distanceText;
        TextView industryText;
        TextView libraryText;
        TextView addressText;
    }
}

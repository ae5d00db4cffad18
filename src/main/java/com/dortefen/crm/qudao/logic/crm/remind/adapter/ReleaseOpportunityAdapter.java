/*
 * Adapts a list of ReleaseOpportunitiy beans to rows of wuba_release_opportunitiy_item, caching
 * the seven text views of each inflated row in a holder kept in its tag. A null list counts as
 * empty in getCount, but getItem and getView index the list directly, so they depend on positions
 * below getCount. setItems swaps the reference only, so the caller must call notifyDataSetChanged
 * for the list to redraw.
 */
package com.dortefen.crm.qudao.logic.crm.remind.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.ReleaseOpportunitiy;

import java.util.List;

public class ReleaseOpportunityAdapter extends BaseAdapter {

    private Context context = null;

    private List<ReleaseOpportunitiy> items = null;

    /**
     * Stores the caller's list reference without copying it.
     */
    public ReleaseOpportunityAdapter(Context context, List<ReleaseOpportunitiy> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ReleaseOpportunitiy> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they do not stay with an item when the list changes.
        return position;
    }

    /**
     * Views are inflated and looked up only when no recycled row is given. Each field is set or
     * hidden on every call, so reused rows carry nothing over from a previous item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReleaseViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ReleaseViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_release_opportunitiy_item, parent, false);
            viewHolder.themeView = (TextView) convertView.findViewById(R.id.release_opportunitiy_theme);
            viewHolder.refreshTimeView = (TextView) convertView.findViewById(R.id.release_opportunitiy_refresh_time);
            viewHolder.companyNameView = (TextView) convertView.findViewById(R.id.release_opportunitiy_company_name_tv);
            viewHolder.progressView = (TextView) convertView.findViewById(R.id.release_opportunitiy_progress_tv);
            viewHolder.libraryTypeView = (TextView) convertView.findViewById(R.id.release_opportunitiy_library_type);
            viewHolder.releaseTimeView = (TextView) convertView.findViewById(R.id.release_opportunitiy_release_time_tv);
            viewHolder.sourceView = (TextView) convertView.findViewById(R.id.library_opp_source);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReleaseViewHolder) convertView.getTag();
        }
        ReleaseOpportunitiy releaseOpportunitiy = items.get(position);
        if (!TextUtils.isEmpty(releaseOpportunitiy.getOpportunityName())) {
            viewHolder.themeView.setText(releaseOpportunitiy.getOpportunityName());
        } else {
            viewHolder.themeView.setText(R.string.no_opportunity_name);
        }
        // businessTime drives the refresh-time line: an empty value hides it, and any other value
        // is shown as is.
        if (!TextUtils.isEmpty(releaseOpportunitiy.businessTime)) {
            viewHolder.refreshTimeView.setVisibility(View.VISIBLE);
            viewHolder.refreshTimeView.setText(releaseOpportunitiy.businessTime);
        } else {
            viewHolder.refreshTimeView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(releaseOpportunitiy.getCustomerName())) {
            viewHolder.companyNameView.setText(releaseOpportunitiy.getCustomerName());
        } else {
            viewHolder.companyNameView.setText(R.string.no_customer_name);
        }
        // An empty tbrTag or "0" hides the release line. Any other value is shown with the fixed
        // suffix appended, e.g. "5" becomes "5" plus the suffix.
        if (!TextUtils.isEmpty(releaseOpportunitiy.getTbrTag())) {
            if ("0".equals(releaseOpportunitiy.getTbrTag())) {
                viewHolder.releaseTimeView.setVisibility(View.GONE);
            } else {
                viewHolder.releaseTimeView.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer();
                sb.append(releaseOpportunitiy.getTbrTag());
                sb.append("天内释放");
                viewHolder.releaseTimeView.setText(sb.toString());
            }
        } else {
            viewHolder.releaseTimeView.setVisibility(View.GONE);
        }
        // A non-empty stage is shown in parentheses, e.g. "(X)"; an empty stage clears the text.
        if (!TextUtils.isEmpty(releaseOpportunitiy.getOpportunityStage())) {
            StringBuffer sb = new StringBuffer();
            sb.append("(" + releaseOpportunitiy.getOpportunityStage() + ")");
            viewHolder.progressView.setText(sb.toString());
        } else {
            viewHolder.progressView.setText("");
        }
        // An empty library type name clears the text rather than hiding the view.
        if (!TextUtils.isEmpty(releaseOpportunitiy.libraryTypeName)) {
            viewHolder.libraryTypeView.setText(releaseOpportunitiy.libraryTypeName);
        } else {
            viewHolder.libraryTypeView.setText("");
        }

        // isGanjiOpp chooses which of two string resources labels the source; false selects
        // crm_58.
        if (!releaseOpportunitiy.isGanjiOpp()) {
            viewHolder.sourceView.setText(context.getString(R.string.crm_58));
        } else {
            viewHolder.sourceView.setText(context.getString(R.string.ganji));
        }
        return convertView;
    }

    /**
     * Per-row cache of the seven looked-up views, attached as the row's tag for reuse.
     */
    private class ReleaseViewHolder {

        public TextView themeView = null;

        public TextView refreshTimeView = null;

        public TextView companyNameView = null;

        public TextView progressView = null;

        public TextView releaseTimeView;

        public TextView libraryTypeView;

        public TextView sourceView;
    }
}

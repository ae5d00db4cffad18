/*
 * Adapts a list of AppointmentOpportunitiy beans to rows of wuba_item_crm_appoint_opp, reusing
 * recycled rows through a holder stored in each view's tag. getCount treats a null list as empty,
 * while getItem and getView index the list directly, so they rely on positions below getCount.
 * setItems only replaces the reference, so the caller needs notifyDataSetChanged before the list
 * redraws.
 */
package com.dortefen.crm.qudao.logic.crm.remind.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.AppointmentOpportunitiy;

import java.util.List;

public class AppointmentOpportunityAdapter extends BaseAdapter {

    private Context context = null;

    private List<AppointmentOpportunitiy> items = null;

    /**
     * Keeps the caller's list reference as given rather than copying it.
     */
    public AppointmentOpportunityAdapter(Context context, List<AppointmentOpportunitiy> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<AppointmentOpportunitiy> items) {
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
     * The five text views are inflated and looked up only when no recycled view is passed in.
     * Every field is written on each call, as text, empty text or GONE, so a recycled row never
     * shows values left over from another item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppointmentViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new AppointmentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_crm_appoint_opp, parent, false);
            viewHolder.themeView = (TextView) convertView.findViewById(R.id.appointment_opportunitiy_theme);
            viewHolder.companyNameView = (TextView) convertView.findViewById(R.id.appointment_opportunitiy_company_name_tv);
            viewHolder.progressView = (TextView) convertView.findViewById(R.id.appointment_opportunitiy_progress_tv);
            viewHolder.timeLeftView = (TextView) convertView.findViewById(R.id.appointment_opportunitiy_time_left_tv);
            viewHolder.releaseTimeView = (TextView) convertView.findViewById(R.id.appointment_opportunitiy_release_time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppointmentViewHolder) convertView.getTag();
        }
        AppointmentOpportunitiy appointmentOpportunitiy = items.get(position);
        if (!TextUtils.isEmpty(appointmentOpportunitiy.getOpportunityName())) {
            viewHolder.themeView.setText(items.get(position).getOpportunityName());
        } else {
            viewHolder.themeView.setText(R.string.no_opportunity_name);
        }
        if (!TextUtils.isEmpty(appointmentOpportunitiy.getCustomerName())) {
            viewHolder.companyNameView.setText(items.get(position).getCustomerName());
        } else {
            viewHolder.companyNameView.setText(R.string.no_customer_name);
        }
        // A non-empty stage is wrapped in parentheses, e.g. stage X becomes "(X)"; an empty stage
        // clears the text.
        if (!TextUtils.isEmpty(appointmentOpportunitiy.getOpportunityStage())) {
            StringBuffer sb = new StringBuffer();
            sb.append("(" + items.get(position).getOpportunityStage() + ")");
            viewHolder.progressView.setText(sb.toString());
        } else {
            viewHolder.progressView.setText("");
        }
        // The time line is filled only when appointmentTime is set, but its text comes from
        // remindTime. "已过期" is shown plain; any other value is coloured from character index 2 to
        // the end. So a 5-character value has characters 2–4 coloured, and a value of 2 characters
        // or fewer is shown plain.
        if (!TextUtils.isEmpty(appointmentOpportunitiy.appointmentTime)) {
            if ("已过期".equals(appointmentOpportunitiy.remindTime)) {
                viewHolder.timeLeftView.setText(appointmentOpportunitiy.remindTime);
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(appointmentOpportunitiy.remindTime);
                SpannableString spannableString = new SpannableString(sb.toString());
                if (sb.length() > 2) {
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_fc8529)), 2, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.timeLeftView.setText(spannableString);
            }
        } else {
            viewHolder.timeLeftView.setText("");
        }
        // An empty tbrTag or "0" hides the release line. Any other value is made visible and shown
        // followed by the fixed suffix, e.g. "3" becomes "3" plus that suffix.
        if (!TextUtils.isEmpty(appointmentOpportunitiy.tbrTag)) {
            if ("0".equals(appointmentOpportunitiy.tbrTag)) {
                viewHolder.releaseTimeView.setVisibility(View.GONE);
            } else {
                viewHolder.releaseTimeView.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer();
                sb.append(appointmentOpportunitiy.tbrTag);
                sb.append("天内释放");
                viewHolder.releaseTimeView.setText(sb.toString());
            }
        } else {
            viewHolder.releaseTimeView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Per-row cache of the looked-up views, attached to the row as its tag so recycled rows skip
     * findViewById.
     */
    private class AppointmentViewHolder {

        public TextView themeView = null;

        public TextView companyNameView = null;

        public TextView progressView = null;

        public TextView timeLeftView = null;

        public TextView releaseTimeView;

    }
}

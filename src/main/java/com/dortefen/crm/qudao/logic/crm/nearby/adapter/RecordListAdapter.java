/*
 * Feeds a pinned-section list with RecordDetails entries, each of which is either a month section
 * header or a single record. The entry's type field is its view type, and the pinned-section list
 * view asks isItemViewTypePinned which type stays pinned at the top while scrolling. Both kinds
 * share one inflated layout, and getView switches between its title block and its item block, so
 * any recycled row can serve either kind.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.RecordDetails;
import com.dortefen.crm.qudao.view.widget.PinnedSectionListView;

import java.util.Date;
import java.util.List;

/**
 * 记录列表
 */
public class RecordListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;

    private List<RecordDetails> records;

    /**
     * Captured once when the adapter is created and not updated afterwards.
     */
    private Date today;

    public RecordListAdapter(Context context, List<RecordDetails> details) {
        this.context = context;
        this.records = details;
        today = new Date();
    }

    /**
     * Replaces the list without a refresh; notifyDataSetChanged is still needed so that rows and
     * view types are recomputed.
     */
    public void setRecords(List<RecordDetails> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read straight from the entry, so every entry's type must lie in 0 to 1 to
        // fit the two view types declared below.
        final RecordDetails detail = (RecordDetails) getItem(position);

        return detail.type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only SECTION entries are pinned; every other type scrolls normally.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == RecordDetails.SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_nearby_opp_record_list, null);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.record_title_layout);
            holder.monthText = (TextView) convertView.findViewById(R.id.record_month_tv);
            holder.numberText = (TextView) convertView.findViewById(R.id.record_number_tv);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.record_item_layout);
            holder.dayText = (TextView) convertView.findViewById(R.id.record_day_tv);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.record_tag_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.record_name_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.record_time_tv);
            holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.record_line_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets the visibility of both blocks because the recycled row may last have
        // shown the other kind of entry.
        RecordDetails detail = (RecordDetails) getItem(position);
        if (detail.type == RecordDetails.SECTION) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            // A section for month 3 holding 5 records reads "3月" and "共5条".
            holder.monthText.setText(detail.getMonth() + "月");
            holder.numberText.setText("共" + detail.getNumber() + "条");
        } else {
            holder.titleLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            // The first record of a day shows the day text and the tag image; later records of
            // that day hide them with INVISIBLE rather than GONE, which keeps their space so the
            // names stay aligned.
            if (detail.isDayHeader()) {
                holder.tagImage.setVisibility(View.VISIBLE);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.dayText.setText(detail.getDay());
                holder.tagImage.setBackgroundResource(R.drawable.wuba_fujin_jilu_press_01);
            } else {
                holder.tagImage.setVisibility(View.INVISIBLE);
                holder.dayText.setVisibility(View.INVISIBLE);

            }
            // The line block is shown only for entries flagged by isLastDay.
            if (detail.isLastDay()) {
                holder.lineLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lineLayout.setVisibility(View.GONE);
            }
            holder.nameText.setText(detail.getName());
            holder.timeText.setText(detail.getTime());
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout titleLayout;
        TextView monthText;
        TextView numberText;

        LinearLayout itemLayout;
        TextView dayText;
        ImageView tagImage;
        TextView nameText;
        TextView timeText;

        LinearLayout lineLayout;
    }
}

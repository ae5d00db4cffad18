/*
 * Binds OppDetailBean records to two-field rows giving an opportunity name and its distance. The
 * list is read on each getView call, and a null list counts as empty; rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetailBean;

import java.util.List;

/**
 * POI详情相关商机
 */
public class PoiDetailRecommendAdapter extends BaseAdapter {

    private Context context;
    private List<OppDetailBean> items;

    public PoiDetailRecommendAdapter(Context context, List<OppDetailBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps the list without refreshing, so notifyDataSetChanged must follow for the list to
     * redraw.
     */
    public void setItems(List<OppDetailBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a fresh row; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_crm_nearby_opp_poi_detail_recommend, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nearby_opp_recommend_poi_nane_tv);
            holder.distanceText = (TextView) convertView.findViewById(R.id.nearby_opp_recommend_poi_distance_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OppDetailBean bean = items.get(position);

        // Unlike the circle adapter, no fallback text is used: the name is shown as stored, and a
        // distance of 80 shows as "80m".
        holder.nameText.setText(bean.oppName);
        holder.distanceText.setText(String.valueOf(bean.distance + "m"));

        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        TextView distanceText;
    }

}

/*
 * Shows map search results as list rows with name, distance in meters, category, address and view
 * count, plus three tappable areas. Rows are recycled through a view holder kept in the row's tag;
 * each bind stores the row index in the holder, so a tap reports the current index and an action
 * code (0 create, 1 phone, 2 details) to the listener set by setItemClickListener. setOpps only
 * replaces the list and does not refresh the view by itself.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;

import java.util.List;

public class MapPoiAdapter extends BaseAdapter {
    private ItemClickListener itemClickListener;
    private Context context;
    private List<OppDetails> opps;

    public MapPoiAdapter(Context context, List<OppDetails> opps) {
        this.context = context;
        this.opps = opps;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setOpps(List<OppDetails> opps){
        this.opps = opps;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView still index it directly.
        return opps!=null? opps.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return opps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        MapPoiViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row; the holder is stored in the tag so
        // recycled rows skip both.
        if(convertView==null){
            viewHolder = new MapPoiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_nearby_opp_search_map_poi, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nearby_opp_search_map_poi_name_tv);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.nearby_opp_search_map_poi_distance_tv);
            viewHolder.categoryText = (TextView) convertView.findViewById(R.id.nearby_opp_search_map_poi_category_tv);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.nearby_opp_search_map_poi_address_tv);
            viewHolder.viewsText = (TextView) convertView.findViewById(R.id.nearby_opp_search_map_poi_views_num_tv);

            viewHolder.createLayout = (LinearLayout) convertView.findViewById(R.id.nearby_opp_search_map_poi_create_layout);
            viewHolder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.nearby_opp_search_map_poi_phone_layout);
            viewHolder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.nearby_opp_search_map_poi_details_layout);

            // Listeners are attached once per row view and the holder handles the clicks itself,
            // so binding needs no per-row listener setup.
            viewHolder.setupClickListeners();
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(MapPoiViewHolder)convertView.getTag();
        }

        OppDetails opp = opps.get(i);
        // This must run on every bind: a recycled row would otherwise report the index of the item
        // it showed before.
        viewHolder.setPosition(i);
        // An empty or null name is replaced by a fixed placeholder text rather than left blank.
        if(TextUtils.isEmpty(opp.oppName)){
            viewHolder.nameText.setText("无商机名称");
        }else{
            viewHolder.nameText.setText(opp.oppName);
        }
        // The distance is shown as given with an "m" suffix, e.g. 350 becomes "350m".
        viewHolder.distanceText.setText(opp.getDistance()+"m");
        viewHolder.categoryText.setText(opp.getOppType());
        viewHolder.addressText.setText(opp.getOppAddr());
        // The view count is followed by a fixed label text.
        viewHolder.viewsText.setText(opp.getViewCount()+"人已浏览详情");

        return convertView;
    }

    private class MapPoiViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView distanceText;
        TextView categoryText;
        TextView addressText;
        TextView viewsText;

        LinearLayout createLayout;
        LinearLayout phoneLayout;
        LinearLayout detailsLayout;

        int position = 0;

        public MapPoiViewHolder() {
        }

        public void setupClickListeners(){
            // Each area is optional in the layout; a missing one is skipped instead of failing.
            if(createLayout!=null)
                createLayout.setOnClickListener(this);
            if(phoneLayout!=null)
                phoneLayout.setOnClickListener(this);
            if(detailsLayout!=null)
                detailsLayout.setOnClickListener(this);
        }

        public void setPosition(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener is set, and ids other than the three areas are
            // ignored too.
            if(itemClickListener!=null){
                switch (v.getId()){
                    case R.id.nearby_opp_search_map_poi_create_layout:
                        itemClickListener.onItemClick(position, 0, v);
                        break;
                    case R.id.nearby_opp_search_map_poi_phone_layout:
                        itemClickListener.onItemClick(position, 1, v);
                        break;
                    case R.id.nearby_opp_search_map_poi_details_layout:
                        itemClickListener.onItemClick(position, 2, v);
                        break;
                }
            }
        }
    }
}

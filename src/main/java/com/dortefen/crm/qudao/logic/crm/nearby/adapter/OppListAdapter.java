/*
 * Shows nearby CRM opportunities as recycled rows with name, distance, a fixed "CRM" tag, library
 * type with stage, address and a date line, plus bind, phone and details areas. The library type
 * decides the date line and the bind area: "私有库" and "临时库" show the binding time with a disabled
 * "已绑定" state, while "公海" and any other non-empty type show the last release time with an enabled
 * "绑定" state. An empty type clears both texts and leaves binding enabled. Taps report the row
 * index and an action code (0 bind, 1 phone, 2 details) to the listener set by
 * setItemClickListener.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;

import java.util.List;

public class OppListAdapter extends BaseAdapter {
    private ItemClickListener itemClickListener;
    private Context context;
    private List<OppDetails> opps;

    public OppListAdapter(Context context, List<OppDetails> opps) {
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
        OppViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row; the holder is kept in the tag for
        // reuse.
        if(convertView==null){
            viewHolder = new OppViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_nearby_opp_search_crm_opp, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nearby_opp_search_crm_opp_name_tv);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.nearby_opp_search_crm_opp_distance_tv);
            viewHolder.industryText = (TextView) convertView.findViewById(R.id.nearby_opp_search_crm_opp_industry_tv);
            viewHolder.libraryText = (TextView) convertView.findViewById(R.id.nearby_opp_search_crm_opp_library_tv);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.nearby_opp_search_crm_opp_address_tv);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.nearby_opp_search_crm_opp_date_tv);

            viewHolder.bindingImage=(ImageView)convertView.findViewById(R.id.nearby_opp_search_crm_opp_binding_img);
            viewHolder.bindingText=(TextView)convertView.findViewById(R.id.nearby_opp_search_crm_opp_binding_tv);

            viewHolder.bindingLayout = (LinearLayout) convertView.findViewById(R.id.nearby_opp_search_crm_opp_binding_layout);
            viewHolder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.nearby_opp_search_crm_opp_phone_layout);
            viewHolder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.nearby_opp_search_crm_opp_details_layout);
            // Listeners are attached once per row view; the holder reads its stored position when
            // a tap arrives.
            viewHolder.setupClickListeners();
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(OppViewHolder)convertView.getTag();
        }

        OppDetails opp = opps.get(i);
        // This must run on every bind, or a recycled row would report the index of the item it
        // showed before.
        viewHolder.setPosition(i);
        if(TextUtils.isEmpty(opp.getOppName())){
            viewHolder.nameText.setText("无商机名称");
        }else{
            viewHolder.nameText.setText(opp.getOppName());
        }
        viewHolder.distanceText.setText(opp.getDistance()+"m");
        // Every row in this list gets the same tag text.
        viewHolder.industryText.setText("CRM");
        // An empty or null address is replaced by a fixed placeholder text.
        if(TextUtils.isEmpty(opp.getAddress())){
            viewHolder.addressText.setText("该商机暂无地址");
        }else{
            viewHolder.addressText.setText(opp.getAddress());
        }

        // Each branch below sets the library text, date, enabled state, label, color and icon,
        // because a recycled holder still carries the previous row's values; a branch that skipped
        // one would show stale data.
        if(!TextUtils.isEmpty(opp.getLibraryType())){
            // Builds the type plus the stage in brackets, e.g. type "公海" with stage "B" gives
            // "公海(B)"; with no stage only the type is shown.
            StringBuffer buffer = new StringBuffer();
            buffer.append(opp.getLibraryType());
            if(!TextUtils.isEmpty(opp.getOpportunityStage())){
                buffer.append("(");
                buffer.append(opp.getOpportunityStage());
                buffer.append(")");
            }
            viewHolder.libraryText.setText(buffer.toString());
            // "公海" and any unmatched type behave the same: release time, enabled bind area, dark
            // label and the first icon.
            if(opp.getLibraryType().equals("公海")){
                // An empty time or one containing "1900" shows only the label; otherwise the label
                // is followed by the time as given.
                if(TextUtils.isEmpty(opp.getLastReleasedTime())){
                    viewHolder.dateText.setText("上次释放时间：");
                }else{
                    if(opp.getLastReleasedTime().contains("1900")){
                        viewHolder.dateText.setText("上次释放时间：");
                    }else{
                        viewHolder.dateText.setText("上次释放时间："+opp.getLastReleasedTime());
                    }
                }
                viewHolder.bindingLayout.setEnabled(true);
                viewHolder.bindingText.setText("绑定");
                viewHolder.bindingText.setTextColor(context.getResources().getColor(R.color.color_333333));
                viewHolder.bindingImage.setBackgroundResource(R.drawable.wuba_fujin_liebiao_01_11);
            }else if(opp.getLibraryType().equals("私有库")){
                if(TextUtils.isEmpty(opp.getBindingTime())){
                    viewHolder.dateText.setText("绑定时间：");
                }else{
                    if(opp.getBindingTime().contains("1900")){
                        viewHolder.dateText.setText("绑定时间：");
                    }else{
                        viewHolder.dateText.setText("绑定时间："+opp.getBindingTime());
                    }
                }
                // A disabled area does not report clicks, so bound opportunities never send action
                // 0.
                viewHolder.bindingLayout.setEnabled(false);
                viewHolder.bindingText.setText("已绑定");
                viewHolder.bindingText.setTextColor(context.getResources().getColor(R.color.color_777777));
                viewHolder.bindingImage.setBackgroundResource(R.drawable.wuba_fujin_liebiao_01_12);
            }else if(opp.getLibraryType().equals("临时库")){
                if(TextUtils.isEmpty(opp.getBindingTime())){
                    viewHolder.dateText.setText("绑定时间：");
                }else{
                    if(opp.getBindingTime().contains("1900")){
                        viewHolder.dateText.setText("绑定时间：");
                    }else{
                        viewHolder.dateText.setText("绑定时间："+opp.getBindingTime());
                    }
                }
                viewHolder.bindingLayout.setEnabled(false);
                viewHolder.bindingText.setText("已绑定");
                viewHolder.bindingText.setTextColor(context.getResources().getColor(R.color.color_777777));
                viewHolder.bindingImage.setBackgroundResource(R.drawable.wuba_fujin_liebiao_01_12);
            }else{
                if(TextUtils.isEmpty(opp.getLastReleasedTime())){
                    viewHolder.dateText.setText("上次释放时间：");
                }else{
                    if(opp.getLastReleasedTime().contains("1900")){
                        viewHolder.dateText.setText("上次释放时间：");
                    }else{
                        viewHolder.dateText.setText("上次释放时间："+opp.getLastReleasedTime());
                    }
                }
                viewHolder.bindingLayout.setEnabled(true);
                viewHolder.bindingText.setText("绑定");
                viewHolder.bindingText.setTextColor(context.getResources().getColor(R.color.color_333333));
                viewHolder.bindingImage.setBackgroundResource(R.drawable.wuba_fujin_liebiao_01_11);
            }
        }else{
            // With no library type, both texts are cleared so a recycled row drops the previous
            // values, and the bind area is reset to enabled.
            viewHolder.libraryText.setText("");
            viewHolder.dateText.setText("");
            viewHolder.bindingLayout.setEnabled(true);
            viewHolder.bindingText.setText("绑定");
            viewHolder.bindingText.setTextColor(context.getResources().getColor(R.color.color_333333));
            viewHolder.bindingImage.setBackgroundResource(R.drawable.wuba_fujin_liebiao_01_11);
        }

        return convertView;
    }

    private class OppViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView distanceText;
        TextView industryText;
        TextView libraryText;
        TextView addressText;
        TextView dateText;

        ImageView bindingImage;
        TextView bindingText;

        LinearLayout bindingLayout;
        LinearLayout phoneLayout;
        LinearLayout detailsLayout;

        int position = 0;

        public OppViewHolder() {
        }

        public void setupClickListeners(){
            // Each area is optional in the layout; a missing one is skipped instead of failing.
            if(bindingLayout!=null)
                bindingLayout.setOnClickListener(this);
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
                    case R.id.nearby_opp_search_crm_opp_binding_layout:
                        itemClickListener.onItemClick(position, 0, v);
                        break;
                    case R.id.nearby_opp_search_crm_opp_phone_layout:
                        itemClickListener.onItemClick(position, 1, v);
                        break;
                    case R.id.nearby_opp_search_crm_opp_details_layout:
                        itemClickListener.onItemClick(position, 2, v);
                        break;
                }
            }
        }
    }
}

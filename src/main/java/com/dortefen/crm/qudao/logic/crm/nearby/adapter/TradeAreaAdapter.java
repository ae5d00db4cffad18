/*
 * Backs a looping list of trade-area bubbles: getCount reports Integer.MAX_VALUE whenever a list
 * is set, so the view can keep scrolling, while getTradeAreaCount gives the real number of areas.
 * getView maps each position onto one of ten slots and fills the slot with the area at that index,
 * an empty placeholder when the list is shorter, or a help panel when the area has no id. Odd and
 * even positions put the area's name and update time on the left or right panel, and the slot
 * index picks the bubble background. setTradeAreas swaps the list and triggers a redraw itself.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.TradeAreaBean;

import java.util.List;

public class TradeAreaAdapter extends BaseAdapter {
    private Context context;

    private List<TradeAreaBean> tradeAreas;
    /**
     * Bubble backgrounds, indexed by the slot number that getView computes from the position.
     */
    private int[] backgroundIds = {
            R.drawable.nearby_opp_circle_poi_bg_0,
            R.drawable.nearby_opp_circle_poi_bg_1,
            R.drawable.nearby_opp_circle_poi_bg_2,
            R.drawable.nearby_opp_circle_poi_bg_3,
            R.drawable.nearby_opp_circle_poi_bg_4,
            R.drawable.nearby_opp_circle_poi_bg_5,
            R.drawable.nearby_opp_circle_poi_bg_6,
            R.drawable.nearby_opp_circle_poi_bg_7,
            R.drawable.nearby_opp_circle_poi_bg_8,
            R.drawable.nearby_opp_circle_poi_bg_9,
            R.drawable.nearby_opp_circle_poi_bg_10
    };

    public TradeAreaAdapter(Context context, List<TradeAreaBean> tradeAreas) {
        this.context = context;
        this.tradeAreas = tradeAreas;

    }

    /**
     * Real number of areas, for callers that cannot use getCount because it is inflated for
     * looping.
     */
    public int getTradeAreaCount() {
        return tradeAreas == null ? 0 : tradeAreas.size();
    }

    public void setTradeAreas(List<TradeAreaBean> tradeAreas) {
        this.tradeAreas = tradeAreas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; any other list gives Integer.MAX_VALUE rows, so positions
        // never run out while scrolling.
        return tradeAreas == null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Wraps the position by the list size, so with 3 areas position 7 returns the area at
        // index 1.
        return tradeAreas == null ? null : tradeAreas.get(position % tradeAreas.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nearby_opp_cercle_poi_item, null);
            holder.centerLayout = (RelativeLayout) convertView.findViewById(R.id.center_layout);
            holder.helpLayout = (RelativeLayout) convertView.findViewById(R.id.help_layout);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            holder.centerName = (TextView) convertView.findViewById(R.id.center_name);
            holder.centerTime = (TextView) convertView.findViewById(R.id.center_time);
            holder.centerNum = (TextView) convertView.findViewById(R.id.center_num);
            holder.leftTheme = (TextView) convertView.findViewById(R.id.left_theme);
            holder.leftTime = (TextView) convertView.findViewById(R.id.left_time);
            holder.rightTheme = (TextView) convertView.findViewById(R.id.right_theme);
            holder.rightTime = (TextView) convertView.findViewById(R.id.right_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (tradeAreas == null) {
            convertView = null;
        } else {
            // Slots repeat every ten positions; with 3 areas, positions 0 to 2 show those areas,
            // positions 3 to 9 show empty placeholders, and position 10 starts over at area 0.
            int index = position % 10;
            TradeAreaBean tradeArea = index < tradeAreas.size() ? tradeAreas.get(index) : null;
            // An empty slot keeps only the center bubble with a blank background and clears its
            // text, since a recycled row may still hold another area's data.
            if (tradeArea == null) {
                holder.centerName.setText("");
                holder.centerTime.setText("");
                holder.centerNum.setText("");
                if (holder.centerLayout.getVisibility() == View.GONE) {
                    holder.centerLayout.setVisibility(View.VISIBLE);
                }
                holder.centerLayout.setBackgroundResource(R.drawable.wuba_fujin_shangquan_kong);
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.GONE);
                holder.helpLayout.setVisibility(View.GONE);
            } else if(TextUtils.isEmpty(tradeArea.id)){
                holder.helpLayout.setVisibility(View.VISIBLE);
                holder.centerLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.GONE);
            }else {
                // A recycled help row has the bubble and side panels hidden, so they are shown
                // again before the area is filled in.
                if(holder.helpLayout.getVisibility() == View.VISIBLE){
                    holder.centerLayout.setVisibility(View.VISIBLE);
                    holder.rightLayout.setVisibility(View.VISIBLE);
                    holder.leftLayout.setVisibility(View.VISIBLE);
                    holder.helpLayout.setVisibility(View.GONE);
                }

                holder.centerNum.setText(String.valueOf(tradeArea.count + "条"));

                // Long category names are split over two lines, two characters each
                if (tradeArea.catName.length() > 3) {
                    StringBuffer buffer = new StringBuffer().append(tradeArea.catName.subSequence(0, 2)).append("\n").append(tradeArea.catName.subSequence(2, 4));

                    holder.centerName.setText(buffer.toString());
                }else {
                    holder.centerName.setText(tradeArea.catName);
                }

                // Odd positions fill the left panel and hide the right one, and even positions do
                // the reverse, so consecutive bubbles alternate sides.
                if (position % 2 != 0) {
                    if (holder.rightLayout.getVisibility() == View.VISIBLE) {
                        holder.rightLayout.setVisibility(View.GONE);
                    }
                    if (holder.leftLayout.getVisibility() == View.GONE) {
                        holder.leftLayout.setVisibility(View.VISIBLE);
                    }
                    holder.leftTheme.setText(tradeArea.tradeAreaName);
                    holder.leftTime.setText(tradeArea.updateTime);
                } else {
                    if (holder.leftLayout.getVisibility() == View.VISIBLE) {
                        holder.leftLayout.setVisibility(View.GONE);
                    }
                    if (holder.rightLayout.getVisibility() == View.GONE) {
                        holder.rightLayout.setVisibility(View.VISIBLE);
                    }
                    holder.rightTheme.setText(tradeArea.tradeAreaName);
                    holder.rightTime.setText(tradeArea.updateTime);
                }
                // The background comes from the slot index, which is 0 to 9 here.
                holder.centerLayout.setBackgroundResource(backgroundIds[index]);
            }

        }
        return convertView;
    }

    class ViewHolder { 
        RelativeLayout centerLayout;
        RelativeLayout helpLayout;
        LinearLayout rightLayout;
        LinearLayout leftLayout;

        TextView centerName;
        TextView centerTime;
        TextView centerNum;

        TextView leftTheme;
        TextView leftTime;
        TextView rightTheme;
        TextView rightTime;
    }
}

/*
 * Binds a list of OppDetailBean records to rows that show a name, an address and a distance. The
 * list reference is held as given and read on every getView call, and getCount returns zero while
 * it is null. Each bean fills its row from one of two field pairs, chosen by whether its id is
 * empty, and missing text falls back to fixed placeholders.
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
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetailBean;

import java.util.List;

/**
 * 附近商机列表
 */
public class OppCircleAdapter extends BaseAdapter {
    private Context context;
    private List<OppDetailBean> beans;

    public OppCircleAdapter(Context context, List<OppDetailBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    /**
     * Only swaps the reference and does not refresh the adapter, so the caller has to call
     * notifyDataSetChanged afterwards.
     */
    public void setBeans(List<OppDetailBean> beans) {
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its TextViews are cached in
        // a ViewHolder on the tag so later recycles skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wuba_item_nearby_opp_circle, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nearby_opp_circle_opp_name_tv);
            holder.addressText = (TextView) convertView.findViewById(R.id.nearby_opp_circle_opp_address_tv);
            holder.distanceText = (TextView) convertView.findViewById(R.id.nearby_opp_circle_opp_distance_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OppDetailBean bean = beans.get(position);
        // Beans without an id take their text from oppName and oppAddr, and beans with an id take
        // it from name and address.
        if (TextUtils.isEmpty(bean.id)) {
            if (!TextUtils.isEmpty(bean.oppName)) {
                holder.nameText.setText(bean.oppName);
            }else {
                holder.nameText.setText("无商机名称");
            }
            if (!TextUtils.isEmpty(bean.oppAddr)) {
                holder.addressText.setText(bean.oppAddr);
            } else {
                holder.addressText.setText("无");
            }
        } else {
            if (TextUtils.isEmpty(bean.name)) {
                holder.nameText.setText("无商机名称");
            } else {
                holder.nameText.setText(bean.name);
            }
            if (!TextUtils.isEmpty(bean.address)) {
                holder.addressText.setText(bean.address);
            } else {
                holder.addressText.setText("无");
            }
        }


        // Every branch sets the text because the row may be recycled; an empty distance clears it,
        // and a distance of "120" shows as "120m".
        if (TextUtils.isEmpty(bean.distance)) {
            holder.distanceText.setText("");
        } else {
            holder.distanceText.setText(String.valueOf((bean.distance) + "m"));
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView distanceText;
    }
}

/*
 * List adapter that renders search-result PoiInfo entries as PoiResultView rows. setData stores
 * the results, a centre point and an event listener, and every row gets all three. setData does
 * not notify the list, so the caller must call notifyDataSetChanged afterwards.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.dortefen.crm.qudao.logic.crm.addopp.listener.PoiEventListener;
import com.dortefen.crm.qudao.logic.crm.addopp.view.PoiResultView;

import java.util.ArrayList;

public class BaiduPoiResultListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PoiInfo> poiList;
    private LatLng center;
    /**
     * Handed to every row, so one listener receives events from all rows.
     */
    PoiEventListener listener;

    public BaiduPoiResultListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<PoiInfo> poiList, LatLng center,
                        PoiEventListener listener) {
        this.listener = listener;
        this.poiList = poiList;
        this.center = center;
    }

    @Override
    public int getCount() {
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer 0, not a PoiInfo, when no list is set.
        return poiList == null ? 0 : poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return poiList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiResultView poiResultView;
        if (convertView == null) {
            poiResultView = new PoiResultView(context);
        } else {
            poiResultView = (PoiResultView) convertView;
        }

        // Passes the shared centre and listener along with the row's own position, so the row can
        // report which result raised an event.
        poiResultView.setData(poiList.get(position), center,
                1, position, listener);
        return poiResultView;
    }
}

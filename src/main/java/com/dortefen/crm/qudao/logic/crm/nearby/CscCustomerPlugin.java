/*
 * A position is needed before the nearby customers can be asked for. start uses the last known
 * location when it has one; otherwise it registers a callback and starts the location service.
 * loadCustomers sends the stored session values with the coordinates, turns each returned customer
 * into an OppDetails and opens CustomerMapActivity with the list. A failure shows a toast with the
 * server's res_message, or a general network message.
 */
package com.dortefen.crm.qudao.logic.crm.nearby;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.CustomerMapActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CscCustomerInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app center's customer-service app (qd_csc), a native plugin the kit starts: it loads the
 * customers around the user (Task.cscGetNearbyConsumer) and shows them on the customer map, whose
 * cards open a customer's detail.
 */
public class CscCustomerPlugin extends MXPlugin {

    @Override
    public void start(final Context context, MXAppInfo appInfo, String data, String appName) {
        LatLng here = LocationManager.getInstance().getLastLocation();
        // A location with both coordinates zero counts as no fix yet.
        if (here.latitude != 0 || here.longitude != 0) {
            loadCustomers(context, here);
            return;
        }
        // no position yet: the first one the location service reports
        LocationManager.getInstance().setCallback(new LocationManager.LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                // The callback removes itself before loading, since only the first fix is needed.
                LocationManager.getInstance().setCallback(null);
                loadCustomers(context, new LatLng(location.getLatitude(), location.getLongitude()));
            }
        });
        LocationManager.getInstance().start();
    }

    private void loadCustomers(final Context context, LatLng here) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Session values kept in preferences identify the user to the server, along with the
        // position.
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("latitude", String.valueOf(here.latitude));
        params.put("longitude", String.valueOf(here.longitude));
        Task.cscGetNearbyConsumer(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<OppDetails> customers = new ArrayList<OppDetails>();
                // The response's "data" field holds a JSON array of customers; each becomes an
                // OppDetails, which as a Parcelable can ride in the intent.
                for (CscCustomerInfo c : JSON.parseArray(JSON.parseObject(response).getString("data"),
                        CscCustomerInfo.class)) {
                    customers.add(c.toOppDetails());
                }
                Intent intent = new Intent(context, CustomerMapActivity.class);
                intent.putParcelableArrayListExtra("action_to_search_result_data", customers);
                // The list and the display mode travel to the map screen under these keys.
                intent.putExtra("action_show_opp_type", "action_show_map_opp");
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // a refusal (e.g. no customer nearby) carries the server's message
                String message = null;
                try {
                    // The error's message is parsed as JSON; if it is null or not JSON the
                    // exception is swallowed, message stays null, and the general network text is
                    // shown.
                    message = JSON.parseObject(error.getMessage()).getString("res_message");
                } catch (Exception ignored) {
                }
                ToastUtil.show(context, TextUtils.isEmpty(message) ? "网络异常，请检查网络" : message, false);
            }
        });
    }
}

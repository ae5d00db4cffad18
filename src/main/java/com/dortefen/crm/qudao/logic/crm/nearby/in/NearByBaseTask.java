/*
 * Shared base for the nearby tasks. It gives every request the same login parameters, read from
 * stored preferences.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

public abstract class NearByBaseTask extends BaseTaskInterface{

    public NearByBaseTask(BaseResultListener mListener, BaseTaskType type) {
        super(mListener, type);
    }

    /**
     * A new map is built on each call, so callers can add keys such as id without touching other
     * requests. Each value is whatever PrefsUtil returns for its key.
     */
    protected HashMap<String, String> buildCommonParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        return params;
    }
}

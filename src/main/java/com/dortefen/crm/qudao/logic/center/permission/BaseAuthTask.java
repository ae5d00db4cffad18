/*
 * Base for request tasks that need the user's credentials. buildBaseParams fills a new map on each
 * call with userName, bspId and token read from preferences. Subclasses add their own fields to
 * that map before starting a request.
 */
package com.dortefen.crm.qudao.logic.center.permission;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

public abstract class BaseAuthTask extends BaseTaskInterface {

    public BaseAuthTask(BaseResultListener listener, BaseTaskType taskType) {
        super(listener, taskType);
    }

    protected HashMap<String, String> buildBaseParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        return params;
    }

}

/*
 * Fetches the problem type tree using only the shared login parameters and reports it as a list of
 * ProblemType. The reply reaches parseProblemTypes through onResponse, which stores the parsed
 * list and passes it to the listener. getData still returns null rather than the stored list.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.ProblemType;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;
import java.util.List;

public class ProblemTypeTreeTask extends NearByBaseTask {

    public static final BaseTaskType taskType = BaseTaskType.CSC_PROBLEM_TYPE_TREE;

    private List<ProblemType> problemTypes;

    public ProblemTypeTreeTask(BaseResultListener listener) {
        super(listener, taskType);
    }

    public void parseProblemTypes(String json) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            try {
                // If data cannot be read as a ProblemType array, or the listener throws, the
                // exception's own message is reported as ERROR_NO_OTHER. If parseObject itself
                // throws, the outer catch reports ERROR_DATA_PARSE with an empty message.
                problemTypes = JSON.parseArray(jsonObject.getString("data"), ProblemType.class);
                mListener.onSuccess(taskType, problemTypes);
            } catch (Exception e) {
                String msg = e.getMessage();
                onfail(taskType, BaseTaskError.ERROR_NO_OTHER, msg, null);
            }
        } catch (Exception e) {
            onfail(taskType, BaseTaskError.ERROR_DATA_PARSE, "", null);
        }
    }

    public void fetchProblemTypeTree() {
        HashMap<String, String> params = buildCommonParams();
        start("http://mis.crm.example/csc/getProblemTypeTree", params, this, this);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void onResponse(Object response) {
        parseProblemTypes((String) response);
    }
}

/*
 * Hosts the customer list fragment and a hidden "choose creation method" fragment in the same
 * container, and toggles the chooser with a blur over the list. The fragments report back through
 * onResult: type 0 shows the chooser, type 1 hides it, and only code 0 acts in either case. A
 * RESULT_OK result carrying reqCode 1 opens OppInputActivity. At start, the activity fetches the
 * user's product lines and cities and stores them in preferences. The back key closes the chooser
 * first and only then finishes; addOppShown mirrors the chooser's visibility and must be updated
 * wherever it is shown or hidden.
 */
package com.dortefen.crm.qudao.logic.crm.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.main.bean.PlAndCity;
import com.dortefen.crm.qudao.logic.crm.main.fragment.AddOppMethodFragment;
import com.dortefen.crm.qudao.logic.crm.main.fragment.CrmClientFragment;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;

import java.util.HashMap;

public class CrmClientActivity extends BaseActivity implements
        ResultCallbacks.ResultCallback, Response.ErrorListener {
    /**
     * 公私客户
     */
    private CrmClientFragment clientFragment;
    /**
     * “选择创建方式”的Fragment
     */
    private AddOppMethodFragment addOppFragment;
    /**
     * 用于标记，创建方式是否显示
     */
    private boolean addOppShown = false;


    /**
     * This must run after setContentView, because both fragments are added to a container in that
     * layout.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        clientFragment = (CrmClientFragment) fm.findFragmentByTag("client");
        addOppFragment = (AddOppMethodFragment) fm.findFragmentByTag("addOpp");
        // After recreation the fragment manager already holds both tagged fragments, so the
        // existing instances are reused. Their callbacks are set again, and the visibility flag is
        // read back from their hidden state.
        if (clientFragment != null && addOppFragment != null) {
            clientFragment.setAddOppCallback(this);
            addOppFragment.setCallback(this);
            addOppShown = !addOppFragment.isHidden();
            return;
        }

        clientFragment = new CrmClientFragment();
        clientFragment.setAddOppCallback(this);

        addOppFragment = new AddOppMethodFragment();
        addOppFragment.setCallback(this);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.radar_main_4_client_layout, clientFragment, "client");
        ft.add(R.id.radar_main_4_client_layout, addOppFragment, "addOpp");
        // The chooser starts hidden, matching addOppShown's initial false.
        ft.hide(addOppFragment);
        ft.commit();
    }


    private void onShowAddOppAction(int code, Object data) {

        switch (code) {
            // Any code other than 0 is ignored.
            case 0:
                showAddOpp();
                clientFragment.setBlurVisible(true);
                addOppFragment.playAnimation();
                break;
        }
    }

    private void openOppInput(Intent data) {
        try {
            // A missing reqCode yields -1, and a null Intent throws inside the try, so in either
            // case nothing is opened.
            int requestCode = data.getIntExtra("reqCode", -1);

            if (requestCode == 1) {
                OpportunityBean bean = (OpportunityBean) data.getSerializableExtra("data");
                if (bean == null) {
                    bean = new OpportunityBean();
                }

                // The source is set to "1" whether the bean came from the result or was created
                // empty.
                bean.setSource("1");

                Intent intent = new Intent(this, OppInputActivity.class);
                intent.putExtra("data", bean);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideAddOpp() {
        addOppShown = false;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(addOppFragment);
        ft.commit();
    }

    private void onHideAddOppAction(int code, Object data) {
        switch (code) {
            case 0:
                hideAddOpp();
                clientFragment.setBlurVisible(false);
                break;
        }
    }


    private void showAddOpp() {
        addOppShown = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // These enter and exit animations apply to this show transaction only; hideAddOpp sets
        // none.
        ft.setCustomAnimations(R.anim.wuba_enter_trans_y_anim, R.anim.wuba_exit_trans_y_anim);
        ft.show(addOppFragment);
        ft.commit();
    }


    /**
     * salesId and bspId both come from the same stored key, and flag is always sent as "1".
     */
    private HashMap<String, String> buildChargeParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("salesId", PrefsUtil.getString(("com.dortefen_crm.bspid")));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("flag", "1");
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString(("com.dortefen.crm.token")));
        params.put("bspId", PrefsUtil.getString(("com.dortefen_crm.bspid")));
        return params;

    }

    @Override
    public void onResult(int type, int code, Object data) {

        switch (type) {

            case 0:
                onShowAddOppAction(code, data);

                break;

            case 1:
                onHideAddOppAction(code, data);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is acted on, and the requestCode argument is not checked; openOppInput
        // reads its own reqCode extra instead.
        if (resultCode == RESULT_OK) {
            openOppInput(data);

        }

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_crm_radar_main_4_client);
        initFragments();

        // Records an analytics event each time the activity is created, including after
        // recreation.
        MobclickAgent.onEvent(this, "event_58mis_crm_home");

        PlAndCityListener plAndCityListener = new PlAndCityListener();
        // The response goes to PlAndCityListener and failures go to onErrorResponse.
        Task.getChargePlAndCity(buildChargeParams(), plAndCityListener, this);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        callback.onException(volleyError);
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here: it either closes the chooser and clears the blur, or
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addOppShown) { // 关闭创建选择
                hideAddOpp();
                clientFragment.setBlurVisible(false);
            } else {
                finish();

            }

            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    @Override

    protected void onResume() {
        super.onResume();
        // Starts the shared location manager on every resume, including when returning from
        // OppInputActivity.
        LocationManager.getInstance().start();
    }

    private class PlAndCityListener implements Response.Listener<String> {
        @Override
        public void onResponse(String s) {
            onPlAndCityLoaded(s);
        }

        public void onPlAndCityLoaded(String jsonData) {

            // Expects a body like {"data":[{"pl":...,"city":...}]}. Only the first element of the
            // data array is used, and its pl and city values are stored as strings.
            JSONObject jsonObject = JSON.parseObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            JSON.parseArray(jsonArray.toJSONString(), PlAndCity.class);

            //json array 转换为str

            String str = JSON.parseArray(jsonObject.getString("data")).getString(0);
            // json字符串转换为json对象

            JSONObject jObject = JSON.parseObject(str);
            String pl = jObject.getString("pl");
            String city = jObject.getString("city");
            PrefsUtil.putString("com.dortefen.crm.product.lines", pl);
            PrefsUtil.putString("com.dortefen.crm.user.cities", city);

        }
    }


}

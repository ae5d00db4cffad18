/*
 * Dialog that lists every RelRelDic value as a release action. Picking one returns its id under
 * action_back_detail_release_code with RESULT_OK. The cancel button, or any touch that reaches the
 * activity, closes it with no result.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.RelRelDic;
import com.dortefen.crm.qudao.logic.crm.oppdetail.adapter.RelRelDicAdapter;

public class ReleaseOppDialogActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView releaseList;
    private Button cancelBtn;
    private RelRelDicAdapter releaseAdapter;

    private void initList() {
        releaseList = (ListView) findViewById(R.id.release_action_list);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(this);

        releaseAdapter = new RelRelDicAdapter(this, RelRelDic.values());
        releaseList.setAdapter(releaseAdapter);
        releaseList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel is the only view registered for clicks here.
        finish();
    }

    /**
     * 释放动作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_crm_release_opp);
        initList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        RelRelDic releaseDic = (RelRelDic) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // Only the id goes back to the caller, not the enum constant.
        intent.putExtra("action_back_detail_release_code", releaseDic.getId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}

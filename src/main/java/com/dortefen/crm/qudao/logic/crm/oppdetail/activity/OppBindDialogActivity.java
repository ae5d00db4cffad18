/*
 * Dialog-style chooser that returns a library type to its caller: the private button answers 40020
 * and the temp button 40010 under action_to_detail_lib_type, both with RESULT_OK.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dortefen.crm.qudao.R;

public class OppBindDialogActivity extends Activity implements View.OnClickListener{

    private Button privateBtn;
    private Button tempBtn;
    private Button cancelBtn;

    private void initViews() {
        privateBtn = (Button) findViewById(R.id.private_btn);
        tempBtn = (Button) findViewById(R.id.temp_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);

        privateBtn.setOnClickListener(this);
        tempBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.private_btn:
                intent.putExtra("action_to_detail_lib_type",
                        40020);
                setResult(Activity.RESULT_OK, intent);
                break;
            case R.id.temp_btn:
                intent.putExtra("action_to_detail_lib_type",
                        40010);
                setResult(Activity.RESULT_OK, intent);
                break;
        }
        // Every click closes the dialog; cancel sets no result, so the caller sees Android's
        // default cancelled result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_bind_opp);
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity instead of a button dismisses the dialog without a
        // result.
        finish();
        return true;
    }
}

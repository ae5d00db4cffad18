/*
 * Edits a follow-up record's text: the "text" extra is shown in an edit box with an "n/100"
 * character count beside it, and the title bar's right button returns the edited text as the
 * "text" extra with RESULT_OK. The left button finishes without setting a result. onCreate
 * registers the activity with the application before building the view.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;

public class RecordContentEditActivity extends BaseActivity {
    private EditText contentEdit;
    private TextView countText;

    private void registerActivity() {
        MisApplication.getInstance().addActivity(this);
    }

    private void initContentView() {
        setCRMContentView(R.layout.wuba_csc_act_follow_record_edit);
        initTitleBar();
        contentEdit = (EditText) findViewById(R.id.csc_record_edit_et);
        countText = (TextView)findViewById(R.id.csc_word_cnt_tv);
        // The watcher is attached before the starting text is set, so setText already fires
        // afterTextChanged and the counter shows the starting length, e.g. a 12-character extra
        // shows "12/100".
        watchTextCount();
        String oldContent = getIntent().getStringExtra("text");
        contentEdit.setText(oldContent);
    }

    private void initTitleBar(){
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText(getString(R.string.csc_follow_record_edit));
        mTitleBar.setTitleTextColor(Color.parseColor("#8e8e8e"));
        // The right button gets the finish icon and acts as the save action below.
        mTitleBar.getRightBtn().setImageResource(R.drawable.wuba_mis_crm_finish_icon);
        mTitleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightBtnListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The result carries the edit box's current content under the same key it arrived
                // with.
                Intent intent = new Intent();
                intent.putExtra("text",contentEdit.getText().toString());
                setResult(Activity.RESULT_OK,intent);
                finish();

            }
        });
    }

    private void watchTextCount(){
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts characters in the current text; the 100 in the label is fixed text in
                // this method.
                int cnt = editable.length();
                countText.setText(cnt+"/100");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActivity();
        initContentView();
    }
}

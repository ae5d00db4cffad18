/*
 * Shows a two-dimension code screen from a fixed layout, sets the title text and makes the title's
 * left button close the activity. onCreate sets the content view before initViews looks up the
 * title views, and initListeners runs last because it uses the fields that initViews fills in.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

/**
 * 二维码详情框
 */
public class TwoDimensionCodeActivity extends Activity {
    private TextView titleView;
    private ImageButton titleLeftButton;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
    }

    private void initListeners() {
        titleView.setText(R.string.two_dimension_code);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_two_dimension_code);
        initViews();
        initListeners();
    }
}

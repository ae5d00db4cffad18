/*
 * Small dialog-style screen that asks whether a photo should come from local storage or the
 * camera. Each button reports back through onClick. The choice is returned in the "from" extra of
 * the launch intent itself, so any extras the caller put there come back with it.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dortefen.crm.qudao.R;

/**
 * 照片设置本地还是拍照
 *
 */
public class PhotoFromSelectActivity extends Activity implements
        View.OnClickListener {
    private Button localButton, cameraButton, cancelButton;

    /**
     * 初始化视图
     */
    private void initViews() {
        localButton = (Button) findViewById(R.id.wuba_so_phone_add_from_loacl);
        cameraButton = (Button) findViewById(R.id.wuba_so_phone_add_from_camera);
        cancelButton = (Button) findViewById(R.id.wuba_so_phone_cancel);
        localButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wuba_so_phone_add_from_loacl:
                Intent intent = getIntent();
                // 0 means local storage; the camera button below sends 1.
                intent.putExtra("from", 0);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.wuba_so_phone_add_from_camera:
                Intent intent1 = getIntent();
                intent1.putExtra("from", 1);
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.wuba_so_phone_cancel:
                // No result is set here, so the caller receives the default RESULT_CANCELED.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_so_phone);
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the buttons do not consume reach this method, so tapping elsewhere
        // dismisses the screen without a result.
        finish();
        return true;
    }
}

/*
 * Screen that shows the mx_activity_dignostic layout; tapping its mx_upload button calls
 * uploadLog, which starts a log upload through LogUploader.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.LogUploader;

public class DignosticActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_dignostic);

        ((Button) findViewById(R.id.mx_upload)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadLog();
            }
        });

    }

    /**
     * Protected, so a subclass can override what the upload button does.
     */
    protected void uploadLog() {
        LogUploader.upload();
    }

}

/*
 * Inflates a three-button operation layout, relabels its edit and delete buttons as
 * private-library and temporary-library choices, and forwards each button's click to one
 * OnItemClickListener as onPrivate, onTemp or cancel.
 */
package com.dortefen.crm.qudao.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

public class ChooseLibraryView extends LinearLayout implements View.OnClickListener {

    private TextView tv_edit;
    private TextView tv_delete;
    private TextView tv_cancel;
    private Context mContext;
    private OnItemClickListener listener;

    /**
     * The view is built only from code; with no (Context, AttributeSet) constructor it cannot be
     * inflated from XML.
     */
    public ChooseLibraryView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        setListener();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_client_detail_operate, this);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // The shared layout's edit and delete buttons are reused, so only their text changes;
        // their ids stay tv_edit and tv_delete, which onClick maps to the private and temporary
        // choices.
        tv_edit.setText("私有库");
        tv_delete.setText("临时库");
    }

    private void setListener() {
        tv_edit.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * Passing null, or never calling this, leaves every click ignored, since each case in onClick
     * checks for a listener first.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onPrivate();

        void onTemp();

        void cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit: //私有库
                if (listener != null) {
                    listener.onPrivate();
                }
                break;
            case R.id.tv_delete: //临时库
                if (listener != null) {
                    listener.onTemp();
                }
                break;
            case R.id.tv_cancel: //取消
                if (listener != null) {
                    listener.cancel();
                }
                break;
        }
    }
}

/*
 * Hosts two PickerView wheels in an overlay with a background, a panel, and confirm and cancel
 * images, and keeps the current left and right strings as the wheels report selections. One of
 * three setData overloads sets the mode: a single list shows only the left wheel, and two lists
 * fill both wheels independently. A list plus a map makes the right wheel follow the left,
 * reloading it from the map each time the left value changes. show makes the overlay visible with
 * an entry animation; by default the background and cancel image hide it, and callers read
 * getLeftValue and getRightValue after confirming.
 */
package com.dortefen.crm.qudao.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortefen.crm.qudao.R;

import java.util.List;
import java.util.Map;

public class DoublePicker extends RelativeLayout implements View.OnClickListener {

    private static final int MODE_SINGLE = 1;
    private static final int MODE_DOUBLE = 2;
    private static final int MODE_DYNAMIC = 3;
    private View pickerBackground;
    private RelativeLayout pickerLayout;
    private PickerView mLeftPicker;
    private PickerView mRightPicker;
    private ImageView mConfirmImg;
    private ImageView mCancelImg;
    private Animation mPickerEnterAnim;
    /**
     * Both values start empty and stay so until setData or a selection fills them; in dynamic mode
     * an empty right list resets the right value to empty.
     */
    private String mLeftValue = "";
    private String mRightValue = "";
    /**
     * Set only by the setData overloads and 0 until one is called; only MODE_DYNAMIC changes what
     * a left selection does.
     */
    private int mode;
    /**
     * Maps each left entry to its right-side list; read only in MODE_DYNAMIC, with the current
     * left value as the key.
     */
    private Map<String, List<String>> mRightDataDynamic;

    public DoublePicker(Context context) {
        super(context);
        initView();
    }

    public DoublePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // 入场动画
    private void animateEnter() {
        pickerLayout.startAnimation(mPickerEnterAnim);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wuba_crm_view_double_picker, this);
        pickerBackground = findViewById(R.id.wuba_crm_view_picker_layout_background);
        pickerLayout = (RelativeLayout) findViewById(R.id.wuba_crm_view_picker_layout);
        mPickerEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wuba_so_pick_enter);
        pickerBackground.setOnClickListener(this);
        // The panel gets this listener too, but its id matches no case in onClick, so taps on it
        // are consumed and do nothing, while taps on the background hide the picker.
        pickerLayout.setOnClickListener(this);
        mLeftPicker = (PickerView) findViewById(R.id.wuba_crm_view_left_picker);
        mRightPicker = (PickerView) findViewById(R.id.wuba_crm_view_right_picker);
        mConfirmImg = (ImageView) findViewById(R.id.wuba_crm_view_picker_confirm_img);
        mCancelImg = (ImageView) findViewById(R.id.wuba_crm_view_picker_cancel_img);
        mCancelImg.setOnClickListener(this);
        setOnSelectListeners();

    }

    private void setOnSelectListeners() {
        mLeftPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mLeftValue = text;
                // In dynamic mode each left selection reloads the right wheel; in the other modes
                // the two wheels stay independent.
                if (mode == MODE_DYNAMIC) {
                    setRightData();
                }
            }
        });
        mRightPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mRightValue = text;
            }
        });
    }

    private void setRightData() {
        // Example: with the map {A:[x,y], B:[]}, selecting A shows the right wheel with x and y
        // and takes its default as the right value, while selecting B hides it with INVISIBLE,
        // which keeps its space, and clears the right value.
        List<String> rightData = mRightDataDynamic.get(mLeftValue);
        if (rightData.size() == 0) {
            mRightValue = "";
            mRightPicker.setVisibility(View.INVISIBLE);
        } else {
            mRightPicker.setData(rightData);
            mRightPicker.setVisibility(View.VISIBLE);
            mRightValue = mRightPicker.getDefaultSelect();
        }

    }

    public ImageView getCancelImg() {
        return mCancelImg;
    }

    public ImageView getConfirmImg() {
        return mConfirmImg;
    }

    public String getLeftValue() {
        return mLeftValue;
    }

    public String getRightValue() {
        return mRightValue;
    }

    /**
     * In single mode only the left wheel is shown, so its value is the single value.
     */
    public String getSinglePickerValue() {
        return mLeftValue;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.wuba_crm_view_picker_layout_background:
                setVisibility(View.GONE);
                break;
            case R.id.wuba_crm_view_picker_cancel_img:
                setVisibility(View.GONE);
                break;
            case R.id.wuba_crm_view_picker_confirm_img:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * This replaces the internal listener set in initView, so the cancel image no longer hides the
     * picker unless the given listener does so.
     */
    public void setCancelBtnClickListener(OnClickListener l) {
        mCancelImg.setOnClickListener(l);
    }

    /**
     * The confirm image has no listener until this is called, so hiding after confirm is up to the
     * listener passed here.
     */
    public void setConfirmBtnClickListener(OnClickListener l) {
        mConfirmImg.setOnClickListener(l);
    }

    public void setData(List<String> data) {
        mode = MODE_SINGLE;
        mLeftPicker.setData(data);
        mLeftValue = mLeftPicker.getDefaultSelect();
        // GONE removes the right wheel from the layout; two-list data, or dynamic data with a
        // non-empty right list, makes it visible again.
        mRightPicker.setVisibility(GONE);
    }

    public void setData(List<String> leftData, List<String> rightData) {
        mode = MODE_DOUBLE;
        mLeftPicker.setData(leftData);
        mRightPicker.setData(rightData);
        mRightPicker.setVisibility(VISIBLE);
        mLeftValue = mLeftPicker.getDefaultSelect();
        mRightValue = mRightPicker.getDefaultSelect();
    }

    public void setData(List<String> leftData, Map<String, List<String>> rightDataDynamic) {
        mode = MODE_DYNAMIC;
        mRightDataDynamic = rightDataDynamic;
        mLeftPicker.setData(leftData);
        // The left wheel is selected at index 0 before its default is read, and setRightData then
        // loads the right list for that left value.
        mLeftPicker.setSelected(0);
        mLeftValue = mLeftPicker.getDefaultSelect();
        setRightData();
    }

    /**
     * The stored value is set directly; this method does not itself call setRightData, so it does
     * not reload the right wheel.
     */
    public void setLeftValue(String value) {
        mLeftValue = value;
        mLeftPicker.setSelected(value);
    }

    public void setRightValue(String value) {
        mRightValue = value;
        mRightPicker.setSelected(value);
    }

    public void setSinglePickerValue(String value) {
        setLeftValue(value);
    }

    /**
     * Visibility is set before the animation starts, and the animation runs on the panel only, not
     * on the background.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        animateEnter();
    }
}

/*
 * Builds the bar in code as a RelativeLayout: the back chevron and its word on the left, a title
 * row with a hidden arrow in the center, and on the right an image button and a hidden text
 * button. The public setters only forward to these child views, and callers attach click listeners
 * through them. A tap on the title opens the host activity's title menu when the context is a
 * BaseActivity with a menu list, and turns the arrow up; startArrawAnim(true) turns it back down.
 * Both chevrons are paths drawn by ShapeDrawable, so the bar needs no image resources for them.
 */
package com.dortefen.crm.qudao.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;

/**
 * Title bar of the screens: a back button with its word on the left, the title (with an arrow for
 * the title menu) in the middle and, on the right, an image button and a text button.
 */
public class MisTitleBar extends RelativeLayout {

    private ImageView leftBtn;
    private TextView titleText;
    private ImageView titleArrow;
    private LinearLayout rightLayout;
    private ImageView rightBtn;
    private TextView rightTxtBtn;

    public MisTitleBar(Context context) {
        super(context);
        initView();
    }

    public MisTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Screens place their content below the bar by its id.
        if (getId() == View.NO_ID) {
            // A generated id never clashes with other generated ids, and an id already given, such
            // as one from a layout file, is kept.
            setId(View.generateViewId());
        }
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(48));

        leftBtn = new ImageView(getContext());
        // Needed so backText can align its right edge to this view with ALIGN_RIGHT.
        leftBtn.setId(View.generateViewId());
        leftBtn.setScaleType(ImageView.ScaleType.CENTER);
        leftBtn.setImageDrawable(chevron(Color.parseColor("#666666"), false));
        // With a width of 80dp and 32dp of right padding, the chevron centers in the left 48dp,
        // leaving the right part for the back word.
        leftBtn.setPadding(0, 0, dp(32), 0);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(dp(80), dp(48));
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(leftBtn, leftParams);
        // The word over the back button's right part; a tap on it reaches the button.
        TextView backText = new TextView(getContext());
        backText.setText(R.string.mx_kit_back);
        backText.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_RIGHT, leftBtn.getId());
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the word 8dp inside the button's right edge.
        backParams.rightMargin = dp(8);
        addView(backText, backParams);

        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setSingleLine(true);
        titleLayout.addView(titleText);
        titleArrow = new ImageView(getContext());
        titleArrow.setImageDrawable(chevron(Color.parseColor("#333333"), true));
        // Hidden until the first startArrawAnim, so screens without a title menu show no arrow.
        titleArrow.setVisibility(View.GONE);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = dp(4);
        titleLayout.addView(titleArrow, arrowParams);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered on the whole bar, independent of the widths of the left and right groups.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleLayout, titleParams);
        // A screen with a title menu (BaseActivity.mMenuList, e.g. the opportunity libraries)
        // opens it from the title; the dismiss listener there turns the arrow back.
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check comes first, so in any other context, or with no menu list,
                // a tap on the title does nothing.
                if (getContext() instanceof BaseActivity && ((BaseActivity) getContext()).mMenuList != null) {
                    BaseActivity activity = (BaseActivity) getContext();
                    // false turns the arrow to 180 degrees, pointing up while the menu is open.
                    startArrawAnim(false);
                    activity.showViewBackground(activity);
                    activity.showPopupWindow(activity.mSelectId, activity.mMenuList);
                }
            }
        });

        rightLayout = new LinearLayout(getContext());
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightBtn = new ImageView(getContext());
        rightBtn.setScaleType(ImageView.ScaleType.CENTER);
        // A 48dp square keeps the touch target as tall as the bar's minimum height.
        rightLayout.addView(rightBtn, new LinearLayout.LayoutParams(dp(48), dp(48)));
        rightTxtBtn = new TextView(getContext());
        rightTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightTxtBtn.setTextColor(Color.parseColor("#fc8529"));
        rightTxtBtn.setGravity(Gravity.CENTER);
        rightTxtBtn.setPadding(dp(12), 0, dp(12), 0);
        // Hidden until setRightTxtBtnVisiable(true); the image button likewise shows nothing until
        // setRightBtnImageResource gives it an image.
        rightTxtBtn.setVisibility(View.GONE);
        rightLayout.addView(rightTxtBtn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dp(48)));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(rightLayout, rightParams);
    }

    public ImageView getLeftBtn() {
        return leftBtn;
    }

    public ImageView getRightBtn() {
        return rightBtn;
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setLeftBtnListener(OnClickListener l) {
        leftBtn.setOnClickListener(l);
    }

    public void setRightBtnListener(OnClickListener l) {
        rightBtn.setOnClickListener(l);
    }

    public void setRightBtnImageResource(int resId) {
        rightBtn.setImageResource(resId);
    }

    public void setRightBtnTxt(CharSequence text) {
        rightTxtBtn.setText(text);
    }

    public void setRightTxtBtnListener(OnClickListener l) {
        rightTxtBtn.setOnClickListener(l);
    }

    /**
     * GONE removes the text button's width, so the right-aligned group shrinks and the image
     * button moves to the right edge.
     */
    public void setRightTxtBtnVisiable(boolean visible) {
        rightTxtBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides both right buttons together, whatever their own visibility.
     */
    public void setRightLayoutVisiable(boolean visible) {
        rightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the title arrow: pointing down (menu closed) when down is true, up (menu open)
     * otherwise.
     */
    public void startArrawAnim(boolean down) {
        titleArrow.setVisibility(View.VISIBLE);
        // The rotation is absolute, so repeating a call with the same argument leaves the arrow
        // where it is; each call also makes the arrow visible first.
        titleArrow.animate().rotation(down ? 0f : 180f).setDuration(200).start();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A chevron pointing left (back button) or down (title arrow). */
    private ShapeDrawable chevron(int color, boolean down) {
        // Points are in a 24 by 24 space that PathShape scales to the drawable's bounds, stroke
        // width included; e.g. 22dp at density 2 maps 24 units to 44 px, so the 2.5 stroke draws
        // about 4.6 px wide.
        Path path = new Path();
        if (down) {
            path.moveTo(2, 6);
            path.lineTo(12, 16);
            path.lineTo(22, 6);
        } else {
            path.moveTo(16, 2);
            path.lineTo(6, 12);
            path.lineTo(16, 22);
        }
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24, 24));
        drawable.getPaint().setColor(color);
        // STROKE draws the two segments as lines; with the default fill style the open path would
        // be filled as a triangle.
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        drawable.getPaint().setStrokeWidth(2.5f);
        drawable.getPaint().setAntiAlias(true);
        // The back chevron is 22dp and the title arrow 12dp; the intrinsic size lets ImageView
        // size the drawable without setting bounds by hand.
        int size = dp(down ? 12 : 22);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }
}

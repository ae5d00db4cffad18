/*
 * Shows a panel for entering a business opportunity, with a map button, a typed-word button and a
 * close button. onViewCreated looks up the views and attaches listeners, so clicks and
 * playAnimation both depend on it having run first. playAnimation builds two animator sets once
 * and chains them, so the two buttons rise and then drop back. Each tap first notifies the
 * optional callback and then opens the chosen screen.
 */
package com.dortefen.crm.qudao.logic.crm.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.MainMapActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;

/**
 * Description：录入商机选择获取数据方式的Fragment
 */
public class AddOppMethodFragment extends Fragment implements View.OnClickListener {
    // 通过地图
    private Button mapButton;
    // 通过输入词
    private Button wordButton;
    // 取消录入商机
    private ImageButton closeButton;
    // 弹窗布局
    private LinearLayout methodLayout;
    // 向上动画
    private AnimatorSet slideUpSet;
    // 向下动画
    private AnimatorSet slideDownSet;
    /**
     * onClick calls it on every tap, when it is set.
     */
    private ResultCallbacks.ResultCallback callback;

    /**
     * Caches the views from the inflated layout. setListeners and playAnimation read these fields,
     * so this must run before either of them.
     */
    private void findViews(View view) {
        // 两个按钮
        mapButton = (Button) view.findViewById(R.id.radar_add_opp_method_map_btn);
        wordButton = (Button) view.findViewById(R.id.radar_add_opp_method_word_btn);
        // 关闭AddOppMethod的按钮
        closeButton = (ImageButton) view.findViewById(R.id.radar_add_opp_method_closed_btn);
        // 整个按钮背后的布局
        methodLayout = (LinearLayout) view.findViewById(R.id.radar_add_opp_method_layout);
    }

    private void setListeners() {
        mapButton.setOnClickListener(this);
        wordButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // 阻止 点击事件 穿透
        methodLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The sets are built only on the first call; later calls just restart slideUpSet. The end
     * listener on slideUpSet starts slideDownSet, so every call plays a rise followed by a return.
     */
    public void playAnimation() {
        if (slideUpSet != null && slideDownSet != null) {
            slideUpSet.start();
        } else {
            slideUpSet = new AnimatorSet();
            slideDownSet = new AnimatorSet();

            // Both start values are read from mapButton. With a Y of 100, the map button animates
            // toward a translation of 70 and the word button toward 55.
            float mapY = mapButton.getY();
            float wordY = mapButton.getY();
            mapButton.getY();

            // 上弹效果
            ObjectAnimator mapSlideUp = ObjectAnimator.ofFloat(mapButton, "TranslationY",
                    mapY - 30.0F);
            ObjectAnimator wordSlideUp = ObjectAnimator.ofFloat(wordButton, "TranslationY",
                    wordY - 45.0F);

            mapSlideUp.setDuration(300);
            wordSlideUp.setDuration(300);
            mapSlideUp.setInterpolator(new DecelerateInterpolator());
            wordSlideUp.setInterpolator(new DecelerateInterpolator());

            slideUpSet.playTogether(mapSlideUp, wordSlideUp);

            // 下沉效果
            ObjectAnimator mapSlideDown = ObjectAnimator.ofFloat(mapButton, "TranslationY",
                    0);
            ObjectAnimator wordSlideDown = ObjectAnimator.ofFloat(wordButton, "TranslationY",
                    0);
            mapSlideDown.setDuration(300);
            wordSlideDown.setDuration(300);
            mapSlideDown.setInterpolator(new AccelerateInterpolator());
            wordSlideDown.setInterpolator(new AccelerateInterpolator());

            slideDownSet.playTogether(mapSlideDown, wordSlideDown);

            // The listener is added once, when the set is created. Because later calls reuse
            // slideUpSet, each restart still chains into the down animation.
            slideUpSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    slideDownSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

            slideUpSet.start();
        }
    }

    public void setCallback(ResultCallbacks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onResult(1, 0, null);// 关闭
        }
        Intent intent = new Intent();
        // Every tap reports (1, 0, null) to a set callback before this switch, whichever button
        // was hit.
        switch (v.getId()) {
            // 通过输入词
            case R.id.radar_add_opp_method_word_btn:
                // The word path passes OppInputActivity an OpportunityBean with source "3" and the
                // isFromCrm flag, and it waits for no result.
                intent.setClass(getActivity(), OppInputActivity.class);
                intent.putExtra("isFromCrm", true);
                OpportunityBean oppBean = new OpportunityBean();
                oppBean.setSource("3");
                intent.putExtra("data", oppBean);
                startActivity(intent);
                break;
            // 通过地图
            case R.id.radar_add_opp_method_map_btn:
                // Starting MainMapActivity through the fragment sends its result back to this
                // fragment's onActivityResult with request code 2.
                startActivityForResult(new Intent(getActivity(), MainMapActivity.class), 2);
                break;
            // 取消录入商机
            case R.id.radar_add_opp_method_closed_btn:
                // Closing needs no work here, because the callback call above the switch has
                // already reported the tap.
                break;
            default:
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root keeps the view unattached here, and the fragment manager adds
        // it to the container later.
        return inflater.inflate(R.layout.wuba_crm_radar_fragment_add_opp_method, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups and listener setup happen only after inflation, so findViews sees the finished
        // view hierarchy.
        findViews(view);
        setListeners();

    }
}

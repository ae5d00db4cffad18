/*
 * Runs a two-page swipeable intro shown before login, where each page is a view inflated once and
 * reused by the adapter, and two indicator dots in the activity layout track the selected page.
 * onCreate sets the layout and then initViews builds the pages, finds the dots and wires the pager
 * and button listeners. Swiping fires onPageSelected, which updates the dots and shows the enter
 * button on the last page. Tapping that button records that the guide is done, opens
 * CRMLoginActivity and closes this screen.
 */
package com.dortefen.crm.qudao.logic.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;

    private Button    enterButton;

    private List<View> pages;

    private ImageView[] dots;

    /**
     * One id per dot, in page order; its length is also the dot loop bound in onPageSelected, so
     * it must match the number of pages.
     */
    private int[] dotIds = new int[] { R.id.guide_dot_1, R.id.guide_dot_2 };

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Pages are inflated once with no parent, because instantiateItem attaches them to the
        // pager's container itself.
        View page1 = inflater.inflate(R.layout.wuba_view_guide01, null);
        View page2 = inflater.inflate(R.layout.wuba_view_guide02, null);
        pages = new ArrayList<View>();
        pages.add(page1);
        pages.add(page2);
        enterButton = (Button) page2.findViewById(R.id.guide_enter_btn);

        // The dots are looked up in the activity layout, not inside a page.
        dots = new ImageView[dotIds.length];
        for (int i = 0; i < dotIds.length; i++) {
            dots[i] = (ImageView) findViewById(dotIds[i]);
        }

        // The first dot is marked by hand because onPageSelected does not fire for the initial
        // page 0.
        dots[0].setImageResource(R.drawable.wuba_guide_dot_selected);
        // pagerAdapter is a field initializer, so it already exists when onCreate calls initViews.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        enterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_enter_btn:
                // The guide is marked finished before navigating, then finish() removes the guide
                // from the back stack.
                GestureLockChecker.onGuideFinished(this);
                Intent it = new Intent(this, CRMLoginActivity.class);
                startActivity(it);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_guide);
        initViews();
    }

    /**
     * Serves the prebuilt views in pages: the view itself is the page key, so isViewFromObject is
     * an identity check and destroyItem detaches the same view that instantiateItem attached.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {

            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The enter button shows only on the last page; with two pages, position 1 makes it
        // VISIBLE and position 0 sets it to GONE.
        if (position == pages.size() - 1) {
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.GONE);
        }

        // Exactly one dot is selected: for position 1, dots[1] gets the selected drawable and
        // dots[0] the normal one.
        for (int i = 0; i < dotIds.length; i++) {
            if (position == i) {
                dots[i].setImageResource(R.drawable.wuba_guide_dot_selected);
            } else {
                dots[i].setImageResource(R.drawable.wuba_guide_dot_normal);
            }
        }

    }

}

/*
 * Builds a fragment's whole view tree in code, with no XML: a white RelativeLayout root holding a
 * title bar, a header strip under it, and two full-size vertical layouts for the empty state and
 * the main content, both placed in the same region below the title. Both panels start hidden, so a
 * subclass decides which one to reveal. Each visibility change passed to setUserVisibleHint
 * updates the visible flag and goes to onShow or onHide. The default onShow calls the subclass's
 * loadData, so loading is driven by the fragment becoming visible to the user rather than by view
 * creation.
 */
package com.dortefen.crm.qudao.logic.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

public abstract class BaseFragment extends Fragment {
    /**
     * Mirrors the last user-visible hint and is written only in setUserVisibleHint, so it stays
     * false until that has been called at least once.
     */
    protected boolean visible;
    public LayoutInflater inflater;
    /**
     * These shared LinearLayout params are built in onCreateView and stay null before it runs; the
     * single matchParams instance is also handed to both emptyLayout and contentLayout.
     */
    public LinearLayout.LayoutParams matchParams;
    public LinearLayout.LayoutParams matchWrapParams;
    public LinearLayout.LayoutParams wrapMatchParams;
    public LinearLayout.LayoutParams wrapParams;

    // ui控件
    public RelativeLayout rootLayout;
    public MisTitleBar titleBar;
    public LinearLayout contentLayout;
    protected RelativeLayout headerLayout;
    protected LinearLayout emptyLayout;

    /**
     * Runs from onShow every time the fragment becomes visible, so it may run many times; this
     * base never checks whether onCreateView has already built the views before calling it.
     */
    protected abstract void loadData();

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater argument is ignored and a new one is taken from the activity; this and
        // every later getActivity() call require the fragment to be attached.
        this.inflater = LayoutInflater.from(getActivity());
        matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        matchWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapMatchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleBar = new MisTitleBar(getActivity());
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        headerLayout = new RelativeLayout(getActivity());
        headerLayout.setPadding(0, 0, 0, 0);

        // 内容为空
        emptyLayout = new LinearLayout(getActivity());
        emptyLayout.setPadding(0, 0, 0, 0);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setLayoutParams(matchParams);
        emptyLayout.setBackgroundResource(R.drawable.wuba_empty_list_background);
        emptyLayout.setGravity(Gravity.CENTER);

        // main内容显示区域
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setBackgroundResource(R.drawable.wuba_view_background);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(matchParams);
        contentLayout.setPadding(0, 0, 0, 0);

        // The title bar goes first because the header and both panels are positioned with a BELOW
        // rule against its id.
        rootLayout.addView(titleBar, matchWrapParams);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        rootLayout.addView(headerLayout, headerParams);
        RelativeLayout.LayoutParams emptyRelativeParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        emptyRelativeParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        rootLayout.addView(emptyLayout, emptyRelativeParams);
        // The same emptyRelativeParams object serves both views, so they fill the same area;
        // contentLayout is added last and draws over emptyLayout when both are shown.
        rootLayout.addView(contentLayout, emptyRelativeParams);
        // Both panels start GONE, so a subclass must make one of them visible after loading, or
        // only the title and header show.
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        return rootLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After the super call this reads back the value just stored, so visible always matches
        // isVisibleToUser.
        if (getUserVisibleHint()) {
            visible = true;
            onShow();
        } else {
            visible = false;
            onHide();
        }
    }

    /**
     * Subclasses that override this must call super to keep the automatic loadData on each show.
     */
    protected void onShow() {
        loadData();
    }

    /**
     * Empty hook run whenever the hint turns false.
     */
    protected void onHide() {

    }
}

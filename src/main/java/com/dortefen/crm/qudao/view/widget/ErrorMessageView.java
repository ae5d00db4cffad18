/*
 * Overlays three mutually exclusive states on content: a loading panel, an empty-data panel and a
 * timeout panel with a reload button. Each show method makes one panel visible and hides the other
 * two, and hideErrorLayout hides all three to reveal what lies beneath. Pressing reload switches
 * to the loading panel and then calls the registered onReloadListener; the view stays on loading
 * until the caller switches it again.
 */
package com.dortefen.crm.qudao.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortefen.crm.qudao.R;

public class ErrorMessageView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private RelativeLayout lodingLayout;
    private RelativeLayout noDataLayout;
    private LinearLayout errorLayout;
    private Button reloadBtn;
    private onReloadListener reloadListener;

    public ErrorMessageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ErrorMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public ErrorMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Attaching with true makes the inflated panels children of this frame, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.wuba_error_message_layout, this, true);

        lodingLayout = (RelativeLayout) findViewById(R.id.base_loding_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.base_empty_data_layout);
        errorLayout = (LinearLayout) findViewById(R.id.base_timeout_layout);

        reloadBtn = (Button) findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(this);
    }

    private void reloadData() {
        // Loading is shown before the callback so progress appears even if onReload returns at
        // once; with no listener the view simply stays in loading.
        showLodingLayout();
        if (reloadListener != null) {
            reloadListener.onReload();
        }
    }

    /**
     * Unlike the show methods, this leaves none of the three panels visible.
     */
    public void hideErrorLayout() {
        noDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        lodingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_btn) {
            reloadData();
        }
    }

    @SuppressLint("NewApi")
    public void setEmptyBackground(int resId) {
        // Replaces the background of the whole empty-data panel; resId must name a drawable
        // resource.
        noDataLayout.setBackground(context.getResources().getDrawable(resId));
    }

    public void setEmptyTitle(int resId) {
        // The title image is looked up inside the empty-data panel, and its background, not its
        // image source, is set.
        ImageView emptyTitle = (ImageView) noDataLayout.findViewById(R.id.empty_data_title);
        emptyTitle.setBackgroundResource(resId);
    }

    public void setReloadListener(onReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void showLodingLayout() {
        noDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        lodingLayout.setVisibility(View.VISIBLE);
    }

    public void showNoDataLayout() {
        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        lodingLayout.setVisibility(View.GONE);
    }

    public void showReloadLayout() {
        noDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        lodingLayout.setVisibility(View.GONE);
    }

    public interface onReloadListener {

        public void onReload();
    }

}

/*
 * Builds a full-screen translucent dialog in code: a dimmed vertical layout holding a horizontal
 * progress bar, a centred white text line and a cancel button. While an upload runs, callers drive
 * it through setMax, setProgress and setIndicator. Cancel goes to the registered listener, or
 * dismisses the dialog itself when none is set.
 */
package com.welbefen.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog covering the whole screen while files upload: a progress bar, a text under it telling
 * how far the upload is (e.g. "1/3"), and a cancel button that hands the cancel to the listener.
 */
public class FullScreenProgressDialog extends Dialog {

    /**
     * Told when the user taps cancel; it decides what stops and dismisses the dialog.
     */
    public interface OnUploadCancelListener {
        void onCancel();
    }

    private final ProgressBar progressBar;
    private final TextView indicator;
    /**
     * Not final, so it may be replaced or set back to null at any time; null makes cancel fall
     * back to dismissing.
     */
    private OnUploadCancelListener cancelListener;

    public FullScreenProgressDialog(Context context) {
        // The translucent full-screen theme lets the half-transparent black content background
        // show over the activity underneath.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0x99000000);
        // Converts 32 dp to pixels for each side; at density 2.0 that is 64 px.
        int padding = (int) (32 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        // The horizontal style gives a determinate bar, so max and progress show a fraction rather
        // than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        content.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setGravity(Gravity.CENTER);
        content.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog is not dismissed here; the listener must do that
                // itself.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
    }

    /**
     * Progress is read against this maximum; max 3 with progress 1 fills a third of the bar.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The text shown under the bar.
     */
    public void setIndicator(String text) {
        indicator.setText(text);
    }

    public void setOnUploadCancelListener(OnUploadCancelListener listener) {
        this.cancelListener = listener;
    }
}

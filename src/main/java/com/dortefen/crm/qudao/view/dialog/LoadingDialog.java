/*
 * A loading-indicator dialog built through a nested Builder. The Builder inflates the layout and
 * sets the message and cancel handler, and create applies the base style. The cancel flag controls
 * both whether the back key can dismiss the dialog and whether the cancel button and its separator
 * line are shown.
 */
package com.dortefen.crm.qudao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

/**
 * 通用加载中
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context) {
        super(context);
    }


    public static class Builder {
        private Context context;
        private View rootView;
        private TextView messageTextView;
        private ImageButton cancelButton;
        private View line;

        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
            rootView = LayoutInflater.from(this.context).inflate(R.layout.wuba_dialog_loading, null);
            messageTextView = (TextView) rootView.findViewById(R.id.loading_message_txt);
            cancelButton = (ImageButton) rootView.findViewById(R.id.loading_cancel);
            line = rootView.findViewById(R.id.loading_line);
        }

        /**
         * The handler goes straight onto the button. It has no visible effect if the dialog is
         * created non-cancelable, because the button is then hidden.
         */
        public Builder setCancelListener(View.OnClickListener listener) {
            cancelButton.setOnClickListener(listener);
            return this;
        }

        public Builder setMessage(String message) {
            messageTextView.setText(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.BaseDialog);
            dialog.setContentView(rootView);
            // With cancelable false, which is the default, the cancel button and separator are
            // removed from layout with GONE, and the dialog ignores the back key and outside
            // touches.
            if (!cancelable) {
                cancelButton.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}

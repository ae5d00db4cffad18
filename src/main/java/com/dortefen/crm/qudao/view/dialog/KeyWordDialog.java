/*
 * A reusable keyword-entry dialog. The nested Builder inflates the layout and binds the title,
 * help link, input and two buttons; callers set texts, hint, toast messages and cancelability
 * before calling create. create builds a KeyWordDialog with the base style, applies the stored
 * cancel flag and sizes the window to 85% of the screen width. Clicks on help, enter and cancel go
 * to the builder's onClick, which validates the input on enter and forwards each action to the
 * listener. setOnKeyWordListener must therefore be called before any button is tapped.
 */
package com.dortefen.crm.qudao.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.DisplayUtils;

/**
 * 关键词对话框（公共组建）
 *
 */
public class KeyWordDialog extends Dialog {

    public KeyWordDialog(Context context, int theme) {
        super(context, theme);
    }

    public KeyWordDialog(Context context) {
        super(context);
    }

    public interface OnKeyWordListener {
        public void onEnter(String keyWord);

        public void onCancel();

        public void onHelp();
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private View rootView;
        private TextView helpTextView;
        private TextView titleTextView;
        private EditText keyWordEdit;
        private Button enterButton;
        private Button cancelButton;
        private OnKeyWordListener listener;

        /**
         * Only read in create, so setCancelable must be called before create to take effect.
         */
        private boolean cancelable = false;
        private String blankKeywordToast = "关键字不能全为空格";
        private String emptyKeywordToast = "关键字为空";

        public Builder(Context context) {
            this.context = context;
            rootView = LayoutInflater.from(this.context).inflate(R.layout.wuba_dialog_key_word, null);
            helpTextView = (TextView) rootView.findViewById(R.id.key_word_title_help_tv);
            titleTextView = (TextView) rootView.findViewById(R.id.key_word_title_tv);
            keyWordEdit = (EditText) rootView.findViewById(R.id.key_word_edit);
            enterButton = (Button) rootView.findViewById(R.id.key_word_enter_btn);
            cancelButton = (Button) rootView.findViewById(R.id.key_word_cancel_brn);

            helpTextView.setOnClickListener(this);
            enterButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        public Builder setOnKeyWordListener(OnKeyWordListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            titleTextView.setText(title);
            return this;
        }

        /**
         * Only ever shows the help text; passing false leaves its current visibility as it is.
         */
        public Builder setHelpVisible(boolean visible) {
            if (visible) {
                helpTextView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public KeyWordDialog create() {
            KeyWordDialog dialog = new KeyWordDialog(context, R.style.BaseDialog);
            dialog.setContentView(rootView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The width is 85% of the screen width truncated to int; for example, 1080 px gives
            // 918. The context must be an Activity for this cast.
            lp.width = (int) (DisplayUtils.getScreenWidth((Activity) context) * 0.85);
            dialogWindow.setAttributes(lp);
            return dialog;
        }

        public Builder setHint(String hint) {
            keyWordEdit.setHint(hint);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setBlankKeywordMessage(String toastMessage) {
            this.blankKeywordToast = toastMessage;
            return this;
        }

        public Builder setEmptyKeywordMessage(String toastMessage) {
            this.emptyKeywordToast = toastMessage;
            return this;
        }

        public Builder setEnterText(String enterText) {
            enterButton.setText(enterText);
            return this;
        }

        public Builder setCancelText(String cancelText) {
            cancelButton.setText(cancelText);
            return this;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.key_word_cancel_brn:
                    listener.onCancel();
                    break;
                case R.id.key_word_enter_btn:
                    // The raw text is used untrimmed, so surrounding spaces reach the listener.
                    String keyWord = keyWordEdit.getText().toString();
                    if (TextUtils.isEmpty(keyWord)) {
                        Toast.makeText(context, emptyKeywordToast, Toast.LENGTH_LONG).show();
                    } else {
                        // Removing only ASCII spaces detects input made of nothing but spaces,
                        // such as "   ", which gets the blank message. Tabs and other whitespace
                        // are not removed here.
                        String temKeyWord = new String(keyWord).replace(" ", "");
                        if (TextUtils.isEmpty(temKeyWord)) {
                            Toast.makeText(context, blankKeywordToast, Toast.LENGTH_LONG).show();
                        } else {
                            listener.onEnter(keyWord);
                        }
                    }
                    // The field is cleared after every enter tap, whether the keyword was accepted
                    // or rejected with a toast.
                    keyWordEdit.setText(null);
                    break;
                case R.id.key_word_title_help_tv:
                    listener.onHelp();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * A note-entry dialog for a client summary. The nested Builder inflates the layout, looks up the
 * payment and note fields, and registers itself as the click handler for the send and cancel
 * buttons. On send it trims both inputs, checks the note text and passes it with the payment
 * amount to the summary listener. On cancel it only notifies the listener. The listener field must
 * be assigned before a button is tapped, because both paths call it without a null check.
 */
package com.dortefen.crm.qudao.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortefen.crm.qudao.R;

/**
 * 客户小计sheet
 */
public class ClientSumUpDialog extends Dialog {

    public ClientSumUpDialog(Context context) {
        super(context);
    }

    /**
     * onSend receives the trimmed note and the trimmed payment text. The payment text is not
     * validated, so it may be empty.
     */
    public interface OnSumUpListener {
        public void onSend(String content, String paymentMoneyValue);

        public void onCancel();
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private View rootView;
        private LinearLayout paymentLayout;
        private EditText paymentMoneyEdit;
        private EditText contentEdit;
        private Button sendButton;
        private Button cancelButton;
        private OnSumUpListener listener;
        private View paymentLine;

        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private String blankKeywordToast = "关键字为空";
        private String emptyKeywordToast = "关键字不能全为空格";
        private String overLengthToast = "客户小计需要1-50个字符";

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            // The layout is inflated with a null parent, so the root gets no layout params from a
            // container; the lint suppression on this constructor covers that.
            rootView = LayoutInflater.from(this.context).inflate(R.layout.wuba_dialog_client_sum_up, null);
            paymentLayout = (LinearLayout) rootView.findViewById(R.id.radar_client_sum_up_shou_kuan_ly);
            paymentMoneyEdit = (EditText) rootView.findViewById(R.id.radar_client_sum_up_shou_kuan_money_edit);
            contentEdit = (EditText) rootView.findViewById(R.id.radar_client_sum_up_edit);
            sendButton = (Button) rootView.findViewById(R.id.radar_client_sum_up_send_btn);
            cancelButton = (Button) rootView.findViewById(R.id.radar_client_sum_up_cancel_btn);

            paymentLine = rootView.findViewById(R.id.radar_client_sum_up_shou_kuan_line);


            sendButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.radar_client_sum_up_send_btn:
                    // Both values are trimmed, so leading and trailing whitespace never reaches
                    // the listener.
                    String keyWord = contentEdit.getText().toString().trim();
                    String paymentMoneyValue = paymentMoneyEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        Toast.makeText(context, emptyKeywordToast, Toast.LENGTH_LONG).show();
                    } else {
                        // Length is measured on the note with every ASCII space removed, so inner
                        // spaces do not count toward the limit. A 60-character note with 12 spaces
                        // counts as 48 and passes, while 51 non-space characters are rejected.
                        String temKeyWord = new String(keyWord).replace(" ", "");
                        if (TextUtils.isEmpty(temKeyWord)) {
                            Toast.makeText(context, blankKeywordToast, Toast.LENGTH_LONG).show();
                        } else if (temKeyWord.length() > 50) {
                            Toast.makeText(context, overLengthToast, Toast.LENGTH_LONG).show();
                        } else {
                            // The note sent on is the trimmed form, with its inner spaces kept.
                            listener.onSend(keyWord, paymentMoneyValue);
                        }
                    }
                    break;
                case R.id.radar_client_sum_up_cancel_btn:
                    listener.onCancel();
                    break;
                default:
                    break;
            }
        }
    }
}

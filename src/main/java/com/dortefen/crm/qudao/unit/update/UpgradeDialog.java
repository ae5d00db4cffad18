/*
 * Wraps an AlertDialog with a custom layout in a chained builder style. The setters only store the
 * title, message, button labels and listeners until the first show(), which builds a
 * DialogContent; that object creates and shows the AlertDialog, inflates the layout and applies
 * the stored values. Later show() calls reuse the same AlertDialog. setTitle and setMessage also
 * update the visible views once the dialog has been built, but button settings are read only
 * during that first build.
 */
package com.dortefen.crm.qudao.unit.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

public class UpgradeDialog {
    /**
     * Tells the first show, which builds the window, apart from later shows, which only redisplay
     * it.
     */
    private boolean shown = false;
    private DialogContent dialogContent;
    private AlertDialog alertDialog;
    /**
     * -1 means no label from a resource; the title and message resource ids use 0 for "none".
     */
    private int firstButtonResId = -1;
    private int secondButtonResId = -1;
    private int titleResId;
    private int messageResId;
    private CharSequence title;
    private CharSequence message;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Nothing in this class assigns this field, so it stays false and every dialog ignores back
     * presses and outside taps.
     */
    private boolean cancelable;
    private View divider;
    private Context context;

    public UpgradeDialog(Context context) {
        this.context = context;
    }


    /**
     * Only null or "" count as empty; a string of spaces still produces a visible button.
     */
    private boolean isEmptyText(String btnText) {
        return (btnText == null || btnText.isEmpty()) ? true : false;
    }


    /**
     * View.setElevation needs API 21 (Lollipop), so each elevation call is guarded by this check.
     */
    private static boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private class DialogContent {
        private TextView titleView;
        private TextView messageView;
        private Button firstButton;
        private Button secondButton;
        private LinearLayout buttonLayout;
        private Window window;

        private DialogContent() {
            // The dialog is shown before its window is changed, so the custom layout set below
            // replaces the content that show() installs instead of being replaced by it.
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();

            // Clearing these flags lets the window take focus and accept input from the keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM|
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            window = alertDialog.getWindow();

            window.setBackgroundDrawableResource(R.drawable.wuba_mis_crm_dialog_background);
            View layout = LayoutInflater.from(context).inflate(R.layout.wuba_dialog_upgrade_title, null);
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            window.setBackgroundDrawableResource(R.drawable.wuba_mis_crm_dialog_background);
            window.setContentView(layout);
            divider = window.findViewById(R.id.btn_divider);
            titleView = (TextView) window.findViewById(R.id.title);
            messageView = (TextView) window.findViewById(R.id.message);
            buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
            // The btn_n view becomes the second button and btn_p the first.
            secondButton = (Button) buttonLayout.findViewById(R.id.btn_n);
            firstButton = (Button) buttonLayout.findViewById(R.id.btn_p);
            // A resource title is applied first and a text title overrides it; if neither is set,
            // the title view is hidden.
            if (titleResId != 0) {
                this.setTitle(titleResId);
            }

            if (title != null) {
                setTitle(title);
            }

            if (title == null && titleResId == 0) {
                titleView.setVisibility(View.GONE);
            }

            if (messageResId != 0) {
                setMessage(messageResId);
            }
            if (message != null) {
                setMessage(message);
            }
            // A resource label is applied first; a non-empty string label below overrides it and
            // also sets the text colour.
            if (firstButtonResId != -1) {
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(firstButtonResId);
                firstButton.setOnClickListener(firstClickListener);
                if (supportsElevation()) {
                    firstButton.setElevation(0);
                }
            }
            if (secondButtonResId != -1) {
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(secondButtonResId);
                secondButton.setOnClickListener(secondClickListener);
                if (supportsElevation()) {
                    secondButton.setElevation(0);
                }
            }

            if (!isEmptyText(firstButtonText)) {
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(firstButtonText);
                firstButton.setTextColor(Color.rgb(252,133,41));
                firstButton.setOnClickListener(firstClickListener);
                if (supportsElevation()) {
                    firstButton.setElevation(0);
                }
            }

            if (!isEmptyText(secondButtonText)) {
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(secondButtonText);
                secondButton.setTextColor(Color.rgb(85,85,85));
                secondButton.setOnClickListener(secondClickListener);
                if (supportsElevation()) {
                    secondButton.setElevation(0);
                }
            }
            // A button with neither kind of label is hidden, and so is the divider; for example,
            // the single-button forced dialog loses both the second button and the divider.
            if (isEmptyText(firstButtonText) && firstButtonResId == -1) {
                divider.setVisibility(View.GONE);
                firstButton.setVisibility(View.GONE);
            }

            if (isEmptyText(secondButtonText) && secondButtonResId == -1) {
                divider.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
            }

            // Touch-outside and back-key cancelling both follow the same flag.
            alertDialog.setCanceledOnTouchOutside(cancelable);
            alertDialog.setCancelable(cancelable);
            if (dismissListener != null) {
                alertDialog.setOnDismissListener(dismissListener);
            }
        }

        public void setTitle(int resId) {
            this.titleView.setText(resId);
        }

        public void setTitle(CharSequence title) {
            this.titleView.setText(title);
        }

        /**
         * The null checks cover a layout that has no message view.
         */
        public void setMessage(int resId) {
            if (messageView != null) {
                this.messageView.setText(resId);
            }
        }

        public void setMessage(CharSequence message) {
            if (messageView != null) {
                this.messageView.setText(message);
            }
        }
    }

    /**
     * Pair of button text and OnClickListener
     * Used in dialog creation
     */

    View.OnClickListener firstClickListener;
    View.OnClickListener secondClickListener;
    private String secondButtonText;
    private String firstButtonText;

    /**
     * The value is stored for the first build and, if the dialog already exists, written to the
     * title view at once; returning this allows chaining.
     */
    public UpgradeDialog setTitle(CharSequence title) {
        this.title = title;
        if (this.dialogContent != null) {
            dialogContent.setTitle(title);
        }
        return this;
    }

    /**
     * The label and listener are only stored and take effect at the first show(); calling this
     * afterwards leaves the visible button unchanged.
     */
    public UpgradeDialog setFirstButton(String text, View.OnClickListener onClickListener) {
        this.firstButtonText = text;
        firstClickListener = onClickListener;
        return this;
    }

    /**
     * The first call builds and shows the window; later calls reshow the same AlertDialog and keep
     * its views and listeners.
     */
    public void show() {
        if (!shown) {
            dialogContent = new DialogContent();
        } else {
            alertDialog.show();
        }
        shown = true;
    }

    public UpgradeDialog setMessage(CharSequence message) {
        this.message = message;
        if (this.dialogContent != null) {
            dialogContent.setMessage(message);
        }
        return this;
    }

    public UpgradeDialog setSecondButton(String text, View.OnClickListener onClickListener) {
        this.secondButtonText = text;
        this.secondClickListener = onClickListener;
        return this;
    }

    /**
     * This needs an earlier show(), because alertDialog is created only there; the dialog object
     * is kept so show() can display it again.
     */
    public void dismiss() {
        alertDialog.dismiss();
    }
}

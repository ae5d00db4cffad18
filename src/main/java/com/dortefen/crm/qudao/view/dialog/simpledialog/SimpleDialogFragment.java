/*
 * Every setting travels in the fragment's arguments Bundle, so the dialog is rebuilt with the same
 * title, buttons, request code and data after the system recreates the fragment. The Builder fills
 * a Bundle, build copies it into a fresh fragment, and onCreateDialog reads it back. Button clicks
 * look up the listener from the current host activity at click time rather than keeping a
 * reference.
 */
package com.dortefen.crm.qudao.view.dialog.simpledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Title, message and up to two buttons. A button click reaches the host activity through
 * {@link SimpleDialogListener} with the dialog's request code: the one-argument callback always,
 * the one with data too when data was set.
 *
 * The dialog is built through {@link Builder}. Callers reach it under several names (createBuilder,
 * create and newBuilder); they all do the same.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Every dialog from the Builder is added under this one tag.
     */
    private static final String TAG = "simple_dialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive_button";
    private static final String ARG_NEGATIVE = "negative_button";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_DATA = "data";
    private static final String ARG_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    /** Request code of a dialog that was given none. */
    private static final int DEFAULT_REQUEST_CODE = 0;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public static Builder create(Context context, FragmentManager fragmentManager) {
        return createBuilder(context, fragmentManager);
    }

    public static Builder newBuilder(Context context, FragmentManager fragmentManager) {
        return createBuilder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment made without arguments falls back to an empty Bundle and shows a bare dialog
        // with no title or buttons instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence title = args.getCharSequence(ARG_TITLE);
        // Null or empty text leaves the title unset.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        CharSequence positive = args.getCharSequence(ARG_POSITIVE);
        // Each button exists only when its text is non-empty; with neither set, the dialog has no
        // buttons.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Looked up at click time, so after the activity is recreated the click
                    // reaches the new instance; a host that does not implement
                    // SimpleDialogListener gets no callback.
                    SimpleDialogListener listener = getListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getRequestCode());
                        // The plain callback fires first, then the data one, so a host that
                        // handles both overloads sees one click twice.
                        if (getData() != null) {
                            listener.onPositiveButtonClicked(getRequestCode(), getData());
                        }
                    }
                }
            });
        }
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same lookup and callback order as the positive button.
                    SimpleDialogListener listener = getListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode());
                        if (getData() != null) {
                            listener.onNegativeButtonClicked(getRequestCode(), getData());
                        }
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // True when setCancelableOnTouchOutside was never called; outside touches still do nothing
        // while the fragment is made non-cancelable through the Builder's setCancelable(false).
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_TOUCH_OUTSIDE, true));
        return dialog;
    }

    private SimpleDialogListener getListener() {
        if (getActivity() instanceof SimpleDialogListener) {
            return (SimpleDialogListener) getActivity();
        }
        return null;
    }

    private int getRequestCode() {
        // The Builder always stores a code, so the default here applies only to fragments created
        // without arguments.
        return getArguments() != null ? getArguments().getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE)
                : DEFAULT_REQUEST_CODE;
    }

    private Serializable getData() {
        // Null when setData was never called, which skips the second callback.
        return getArguments() != null ? getArguments().getSerializable(ARG_DATA) : null;
    }

    /**
     * Collects the dialog's settings; show and its variants add the dialog to the fragment manager.
     */
    public static class Builder {
        private final FragmentManager fragmentManager;
        /**
         * Starts with only the request code from the constructor; each setter adds or replaces one
         * key.
         */
        private final Bundle args = new Bundle();
        /**
         * Applied in build through the fragment's own setCancelable instead of being read in
         * onCreateDialog.
         */
        private boolean cancelable = true;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            args.putInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            args.putCharSequence(ARG_POSITIVE, text);
            return this;
        }

        public Builder setPositiveButton(CharSequence text) {
            return setPositiveButtonText(text);
        }

        public Builder setNegativeButtonText(CharSequence text) {
            args.putCharSequence(ARG_NEGATIVE, text);
            return this;
        }

        public Builder setNegativeButton(CharSequence text) {
            return setNegativeButtonText(text);
        }

        public Builder setRequestCode(int requestCode) {
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        /** Data handed back to the listener with the button click. */
        public Builder setData(Serializable data) {
            // Must be Serializable because it rides in the arguments and is restored with them
            // when the fragment is recreated.
            args.putSerializable(ARG_DATA, data);
            return this;
        }

        public Builder setParam(Serializable data) {
            return setData(data);
        }

        public Builder setExtra(Serializable data) {
            return setData(data);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            // Unlike cancelable, this goes into the Bundle because onCreateDialog applies it to
            // the AlertDialog itself.
            args.putBoolean(ARG_TOUCH_OUTSIDE, cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            return setCancelableOnTouchOutside(cancelable);
        }

        private SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            // A copy, so setters called later on this Builder do not change a fragment already
            // built, and one Builder can show several dialogs.
            fragment.setArguments(new Bundle(args));
            fragment.setCancelable(cancelable);
            return fragment;
        }

        public SimpleDialogFragment show() {
            SimpleDialogFragment fragment = build();
            // DialogFragment.show commits asynchronously, so the dialog is not attached yet when
            // this returns.
            fragment.show(fragmentManager, TAG);
            return fragment;
        }

        public SimpleDialogFragment showDialog() {
            return show();
        }

        /** Shows the dialog at once instead of on the next pass of the fragment manager. */
        public SimpleDialogFragment showNow() {
            SimpleDialogFragment fragment = build();
            fragment.showNow(fragmentManager, TAG);
            return fragment;
        }

        /** Shows the dialog even after the activity has saved its state. */
        public SimpleDialogFragment showAllowingStateLoss() {
            SimpleDialogFragment fragment = build();
            // Adds the fragment directly instead of through DialogFragment.show, whose plain
            // commit throws once state is saved; a dialog added this way may be missing after the
            // activity is restored.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            return fragment;
        }
    }
}

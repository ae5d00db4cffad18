package com.dortefen.crm.qudao.view.dialog.simpledialog;

import java.io.Serializable;

/**
 * Answers the buttons of a {@link SimpleDialogFragment}. The host activity receives them and passes
 * them on to its fragments where needed. The one-argument form is called for every click; the form
 * with data is called as well when the dialog was given data.
 */
public interface SimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onPositiveButtonClicked(int requestCode, Serializable data);

    void onNegativeButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode, Serializable data);

    void onNeutralButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode, Serializable data);
}

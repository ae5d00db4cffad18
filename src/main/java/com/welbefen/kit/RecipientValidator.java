/*
 * Checks recipient-field text for AutoCompleteTextView: the text is valid when the RFC 822
 * tokenizer finds at least one address.
 */
package com.welbefen.kit;

import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

public class RecipientValidator implements AutoCompleteTextView.Validator {

    public boolean matchesEmail(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Invalid text is replaced with nothing.
     */
    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }

    @Override
    public boolean isValid(CharSequence text) {
        return Rfc822Tokenizer.tokenize(text).length > 0;
    }
}

package com.welbefen.kit;

import android.util.Patterns;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Checks of what was typed into the mail setup forms.
 */
public class InputValidator {

    /** Dot-separated labels of letters, digits and inner hyphens: a host name or an IPv4 address. */
    private static final Pattern HOST = Pattern.compile(
            "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*");

    public static boolean isFilled(TextView view) {
        return view.getText().toString().trim().length() > 0;
    }

    public static boolean isValidHost(TextView view) {
        return HOST.matcher(view.getText().toString().trim()).matches();
    }

    public static boolean isValidEmail(TextView view) {
        return Patterns.EMAIL_ADDRESS.matcher(view.getText().toString().trim()).matches();
    }
}

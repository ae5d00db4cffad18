package com.welbefen.kit;

import android.content.Context;
import android.text.Html;

/**
 * Turns message text that may carry HTML markup (links, mentions, line breaks) into the plain text
 * shown in previews, share titles and notification summaries.
 */
public class TextFormatter {

    private static TextFormatter instance;

    private TextFormatter() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new TextFormatter();
        }
    }

    public static TextFormatter getInstance(Context context) {
        initialize(context);
        return instance;
    }

    /**
     * Markup is dropped and entities decoded (Html.fromHtml), runs of white space including line
     * breaks become one space, and the result is trimmed. Null gives "".
     */
    public String formatText(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text).toString().replaceAll("\\s+", " ").trim();
    }
}

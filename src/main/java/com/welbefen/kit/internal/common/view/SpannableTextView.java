package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.AppUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;

/**
 * TextView for message text given as HTML (mentions such as {@code <a href="#users/12">Ann</a>},
 * links, {@code <br/>}). A String with markup is parsed as HTML, bare web addresses become links,
 * and a tap on a link opens the person ("#users/&lt;id&gt;"), the web page (http/https, in the
 * kit's web view) or whatever the system offers for other schemes.
 */
public class SpannableTextView extends TextView {

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text instanceof Spanned) {
            super.setText(text, type);
            return;
        }
        String string = text.toString();
        // Only text with markup or entities is parsed, so plain text keeps its line breaks.
        Spannable spannable = new SpannableString(string.indexOf('<') >= 0 || string.indexOf('&') >= 0
                ? Html.fromHtml(string) : string);
        if (spannable.getSpans(0, spannable.length(), URLSpan.class).length == 0) {
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new MessageLinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, BufferType.SPANNABLE);
        if (spans.length > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static class MessageLinkSpan extends URLSpan {

        MessageLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            String url = getURL();
            if (url.startsWith("#users/")) {
                try {
                    AppUtils.showPersonInfo(context, Integer.parseInt(url.substring("#users/".length())));
                } catch (NumberFormatException e) {
                    // not a person id: nothing to open
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                Intent intent = new Intent(context, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                super.onClick(widget);
            }
        }
    }
}

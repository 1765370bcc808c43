package com.garlevo.app.weex.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.garlevo.app.core.control.edit.span.HlLinkURLSpan;

/**
 * Turns a page's rich text (HTML markup) into styled text whose links call the ClickListener with
 * the link's href (for Weex pages the name of the script function to run).
 */
public class RichTextParser {

    public enum RichTextSource { WEEX }

    public static CharSequence parse(String text, RichTextSource source, ClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(text));
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            final String href = span.getURL();
            int start = builder.getSpanStart(span), end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.setSpan(new HlLinkURLSpan(v -> {
                if (listener != null) {
                    listener.onClick(href);
                }
            }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}

/*
 * Small string helpers: optional formatting, full-width to half-width conversion and coloring of
 * ASCII digits in a span string.
 */
package com.garlevo.app.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class TextUtil {

    @Nullable
    public static String format(String string, Object ... args) {
        // With no arguments the string comes back untouched, so a literal '%' is not parsed; null
        // is returned only when string itself is null.
        if (args == null || args.length == 0)
            return string;

        return String.format(string, args);
    }

    /**
     * 全角转半角
     *
     * @param QJstr
     * @return
     */
    public static String toHalfWidth(String QJstr) {
        String outStr = "";
        try {
            char[] c = QJstr.toCharArray();
            for (int i = 0; i < c.length; i++) {
                // The full-width space (12288) becomes an ordinary space (32).
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                } else if (c[i] > 65280 && c[i] < 65375) {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            outStr = new String(c);
        } catch (Exception e) {
            return "";
        }
        return outStr;
    }

    /**
     * 将文本中的数字改成指定颜色
     */
    public static SpannableString highlightDigits(String s, @ColorInt int color) {
        SpannableString spannableString = new SpannableString(s);
        // Loop through the length of String
        for (int i = 0; i < s.length(); i++) {
            // Check if the char found at the index position is a Numeric value
            char c = s.charAt(i);
            // Only ASCII digits match. Each digit gets its own one-character span, so "a12" is
            // colored at [1,2) and [2,3).
            if ('0' <= c && c <= '9') {
                spannableString.setSpan(new ForegroundColorSpan(color),
                        i,
                        i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }
}

/*
 * Builds a SpannableString of the text with the first occurrence of part coloured from a color
 * resource; build must run before getSpanned, which returns null until then.
 */
package com.mz.platform.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 把文本中第一次出现的 part 着色。
 */
public class ColorSpanBuilder {
    private final Context context;
    private final String text;
    private final String part;
    private final int colorRes;
    private CharSequence spanned;

    public ColorSpanBuilder(Context context, String text, String part, int colorRes) {
        this.context = context;
        // Null text becomes empty, so build always has a string to search.
        this.text = text == null ? "" : text;
        this.part = part;
        this.colorRes = colorRes;
    }

    @SuppressWarnings("deprecation")
    public ColorSpanBuilder build() {
        SpannableString s = new SpannableString(text);
        // A null, empty or missing part leaves the text uncoloured; for example, "abcab" with part
        // "ab" colours only characters 0 to 2.
        int start = part == null || part.length() == 0 ? -1 : text.indexOf(part);
        if (start >= 0) {
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spanned = s;
        return this;
    }

    public CharSequence getSpanned() {
        return spanned;
    }
}

/*
 * Sets a TextView to several pieces of text joined together, each in its own color.
 */
package com.dorvolin.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextStyleHelper {

    /**
     * 多段文字拼在一起，第 i 段用 colors[i] 的颜色
     */
    public static void setMultiColorText(TextView textView, int[] colors, String[] texts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            int start = builder.length();
            builder.append(texts[i]);
            // For texts {"Read ", "terms"} the spans cover 0-5 and 5-10; colors needs at least as
            // many entries as texts.
            builder.setSpan(new ForegroundColorSpan(colors[i]), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }
}

package com.ky.manage.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * 带样式拼接的 SpannableStringBuilder：append(text, spans...) 把所有 span 作用在本次追加的文字上
 */
public class Spanny extends SpannableStringBuilder {

    public Spanny(CharSequence text) {
        super(text);
    }

    /**
     * 追加文字并给这段文字设置样式
     *
     * @param text  追加的文字
     * @param spans 样式，如 ForegroundColorSpan、AbsoluteSizeSpan
     */
    public Spanny append(CharSequence text, Object... spans) {
        int start = length();
        append(text);
        int end = length();
        for (Object span : spans) {
            setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}

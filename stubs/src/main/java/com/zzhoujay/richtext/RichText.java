// Stand-in for the RichText library (not served by any registry): only the members this app calls.
package com.zzhoujay.richtext;

import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Renders HTML into a TextView through Android's Html.fromHtml; links can be tapped.
 */
public final class RichText {

    private final String mSource;

    private RichText(String source) {
        this.mSource = source;
    }

    /**
     * @param source the HTML text; null shows nothing.
     */
    public static RichText fromHtml(String source) {
        return new RichText(source);
    }

    /**
     * Show the rendered HTML in the TextView.
     */
    public void into(TextView textView) {
        String source = mSource == null ? "" : mSource;
        CharSequence text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(source);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

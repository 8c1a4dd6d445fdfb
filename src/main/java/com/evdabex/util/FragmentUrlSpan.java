package com.evdabex.util;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;

import com.evdabex.aliveecg.presenter.WebViewActivity;

/** A link that opens its page inside the app, in WebViewActivity, titled with the link's text. */
public class FragmentUrlSpan extends URLSpan {
    private final Context context;
    private final String title;

    public FragmentUrlSpan(Context context, String url, String title) {
        super(url);
        this.context = context;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        WebViewActivity.launch(context, Uri.parse(getURL()), title);
    }

    /** A copy of the text whose links are FragmentUrlSpans. */
    public static CharSequence replaceUrlSpans(Context context, CharSequence text) {
        SpannableString result = new SpannableString(text);
        for (URLSpan span : result.getSpans(0, result.length(), URLSpan.class)) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);
            result.removeSpan(span);
            String title = result.subSequence(start, end).toString();
            result.setSpan(new FragmentUrlSpan(context, span.getURL(), title), start, end, flags);
        }
        return result;
    }
}

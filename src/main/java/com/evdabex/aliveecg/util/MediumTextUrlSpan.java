package com.evdabex.aliveecg.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import logging.Logger2;

/**
 This class uses the medium-bold typeface for urls in text, falling back to bold when no
 medium typeface is available.
 */
public class MediumTextUrlSpan extends URLSpan {

    /**
     * Shared by every instance. It is set by the first construction that finds it null and is read
     * by every updateDrawState call.
     */
    private static Typeface typeface;

    public MediumTextUrlSpan(String url) {
        super(url);
        initTypeface();
    }

    /**
     Run the text through Html.fromHtml.  Then loop over all the URLSpans in the text and replace
     with this class.  Use the result instead of Html.fromHtml if you want medium bold links.
     Using the result of Html.fromHtml directly will only make the links bold.
     */
    public static Spanned fromResourceText(Context context, int stringRes) {
        Spanned raw = Html.fromHtml(context.getString(stringRes));
        return replaceUrlSpans(raw);
    }

    private Typeface createBoldTypeface() {
        // A null family name selects the default family, so this fallback is bold in whatever font
        // the text already uses.
        return Typeface.create((String) null, Typeface.BOLD);
    }

    private Typeface createMediumTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * This runs on every construction but returns early once the shared typeface is set, so the
     * lookup normally happens once.
     */
    private synchronized void initTypeface() {
        if (typeface != null) return;

        typeface = createMediumTypeface();
        // This handles the case where the medium family comes back null. Links then render in
        // default bold rather than with no typeface change.
        if (typeface == null) {
            Logger2.warn("No medium-bold typeface found.  Falling back to bold");
            typeface = createBoldTypeface();
        }
    }

    /**
     Take the result of a call to {@link Html.fromHtml}, loop over the URLSpans, and replace them
     with this class.
     */
    public static Spanned replaceUrlSpans(Spanned original) {
        // Copy the spannable string so that we can modify it and return it.
        SpannableString newSpanned = new SpannableString(original);
        // Take the length of the spanned string so we can later recreate the spans within it.
        int openTagLength = newSpanned.length();
        // Find all URLSpans contained within the string so we can replace them.
        URLSpan[] spans = newSpanned.getSpans(0, openTagLength, URLSpan.class);
        if (spans != null) {
            // Loop through each span, replace the URLSpans with MediumTextUrlSpans.
            for (URLSpan span : spans) {
                // Record the start marker so we know where to start our MediumTextUrlSpan.
                int spanStart = newSpanned.getSpanStart(span);
                // Record the end span marker so we can draw our MediumTextUrlSpan in the correct place.
                int spanEnd = newSpanned.getSpanEnd(span);
                // Remove the URLSpan being iterated upon since it will be replaced.
                newSpanned.removeSpan(span);
                // Attach our custom MediumTextUrlSpan where the old URLSpan was.
                newSpanned.setSpan(new MediumTextUrlSpan(span.getURL()), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return newSpanned;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Super is not called, so only the link color and the shared typeface are applied here.
        tp.setColor(tp.linkColor);
        tp.setTypeface(typeface);
    }
}

package com.evdabex.telekardia.utils;

import app.attrs.DimenIds;
import app.attrs.StringIds;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

/**
 * Builds the rounded backgrounds of the TeleKardia layouts.
 */
public class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A shape filled with the primary colour and rounded by the primary radius, outlined in the
     * secondary colour by the secondary width. With Gravity.TOP or Gravity.BOTTOM only that
     * side's corners are rounded. The colours are string resources holding colour values such as
     * "#FFFFFF".
     */
    public static Drawable createBackground(View view, int fillColorRes, int radiusRes,
                                            int strokeColorRes, int strokeWidthRes, int gravity) {
        Resources resources = view.getResources();
        float radius = resources.getDimension(radiusRes);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(resources.getString(fillColorRes)));
        drawable.setStroke(resources.getDimensionPixelSize(strokeWidthRes), Color.parseColor(resources.getString(strokeColorRes)));
        if (gravity == Gravity.TOP) {
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        } else if (gravity == Gravity.BOTTOM) {
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        } else {
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    /**
     * Gives a booking step's screen the TeleKardia card background, rounded at the top, over a
     * window background of the outline colour so that the rounded corners show.
     */
    public static void apply(Activity activity, View root) {
        root.setBackground(createBackground(root, StringIds.roundLayoutPrimary, DimenIds.roundLayoutPrimary,
                StringIds.roundLayoutSecondary, DimenIds.roundLayoutSecondary, Gravity.TOP));
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(activity.getString(StringIds.roundLayoutSecondary))));
    }
}

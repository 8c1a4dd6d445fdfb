package app.binding2;

import ui.ViewIds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import z0.b_2;

public final class ItemLayoutBinding implements z0.a_2 {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final View separator;

    @NonNull
    public final TextView titleText;

    private ItemLayoutBinding(@NonNull ConstraintLayout rootLayout,
                              @NonNull ImageView imageViewValue,
                              @NonNull View separatorView,
                              @NonNull TextView titleTextView) {
        this.rootLayout = rootLayout;
        this.imageView = imageViewValue;
        this.separator = separatorView;
        this.titleText = titleTextView;
    }

    /**
     * Checks the required children in a fixed order and stops at the first null result of b_2.a.
     */
    @NonNull
    public static ItemLayoutBinding bind(@NonNull View view) {
        // resId is reassigned before each lookup, so after a failure it still holds the ID of the
        // missing view for the message below.
        int resId = ViewIds.imageView;
        ImageView imageViewValue = (ImageView) b_2.a(view, resId);
        if (imageViewValue != null) {

            resId = ViewIds.separator;
            View separatorView = b_2.a(view, resId);
            if (separatorView != null) {

                resId = ViewIds.titleText;
                TextView titleTextView = (TextView) b_2.a(view, resId);
                if (titleTextView != null) {

                    // The root view is cast to ConstraintLayout, so a root of any other type
                    // throws ClassCastException.
                    return new ItemLayoutBinding((ConstraintLayout) view, imageViewValue, separatorView, titleTextView);
                }
            }
        }
        // Reached only when a lookup returned null.
        String resourceName = view.getResources().getResourceName(resId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}

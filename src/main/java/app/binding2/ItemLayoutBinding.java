/*
 * Binds an inflated item layout by looking up three required child views by ID and keeping them as
 * public fields, with the root kept as the ConstraintLayout. Callers pass an already inflated view
 * to bind, which either returns a fully populated binding or throws naming the first child it
 * could not find. The binding holds references only and does no inflation of its own.
 */
package app.binding2;

import app.attrs.ViewIds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private, so every binding has all four
 * views set.
 */
public final class ItemLayoutBinding implements androidx.viewbinding.ViewBinding {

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
     * Checks the required children in a fixed order and stops at the first null result of ViewBindings.findChildViewById.
     */
    @NonNull
    public static ItemLayoutBinding bind(@NonNull View view) {
        // resId always holds the ID of the most recent lookup, so after a failed check it names
        // the child that was absent. For example, if the image is found but the separator is not,
        // resId is ViewIds.separator when it reaches the error path.
        int resId = ViewIds.imageView;
        // The cast throws ClassCastException if a view with this ID exists but is not an
        // ImageView, which is a separate failure from the null check.
        ImageView imageViewValue = (ImageView) ViewBindings.findChildViewById(view, resId);
        if (imageViewValue != null) {

            resId = ViewIds.separator;
            View separatorView = ViewBindings.findChildViewById(view, resId);
            if (separatorView != null) {

                resId = ViewIds.titleText;
                TextView titleTextView = (TextView) ViewBindings.findChildViewById(view, resId);
                if (titleTextView != null) {

                    // The root must itself be a ConstraintLayout, or this cast throws
                    // ClassCastException even when all three children are present.
                    return new ItemLayoutBinding((ConstraintLayout) view, imageViewValue, separatorView, titleTextView);
                }
            }
        }
        // getResourceName throws Resources.NotFoundException if the ID has no resource entry, so
        // that exception can replace the NullPointerException below.
        String resourceName = view.getResources().getResourceName(resId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // This returns the same view that was passed to bind, not a copy.
        return rootLayout;
    }
}

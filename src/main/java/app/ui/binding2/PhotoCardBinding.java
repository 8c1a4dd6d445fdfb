/*
 * Holds typed references to a card's eighteen child views: text labels, two Fresco
 * SimpleDraweeView images, plain image views, two dividers, a nested ConstraintLayout, a Barrier
 * and three Groups. bind resolves them all against one root, one ID at a time, and builds the
 * instance only when every lookup succeeds; otherwise it throws naming the first ID it could not
 * find. All fields are final, so the references stay fixed after construction.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.evdabex.aliveecg.R;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhotoCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView badgeText;

    /**
     * A ConstraintLayout Barrier positions against the outermost edge of the views it references
     * and draws nothing itself.
     */
    @NonNull
    public final Barrier contentBarrier;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView hintText;

    /**
     * bind finds this nested layout by ID like any other child, and views inside it are still
     * reached directly from the outer root, since the search descends through children.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final SimpleDraweeView thumbImage;

    /**
     * Group is a helper rather than content: setting its visibility applies to every view it
     * references.
     */
    @NonNull
    public final Group groupSecondary;

    @NonNull
    public final View divider;

    @NonNull
    public final View footerDivider;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final SimpleDraweeView photoImage;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final Group groupPrimary;

    @NonNull
    public final Group groupTertiary;

    /**
     * Seven TextView parameters sit among nineteen, so argument order alone keeps each text view
     * in its field; the single call in bind must stay in step with this list.
     */
    private PhotoCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView detailText, @NonNull TextView valueText,
            @NonNull View divider, @NonNull SimpleDraweeView photoImage,
            @NonNull SimpleDraweeView thumbImage, @NonNull ImageView iconImage,
            @NonNull TextView labelText, @NonNull TextView hintText,
            @NonNull ConstraintLayout contentLayout, @NonNull Barrier contentBarrier,
            @NonNull ImageView badgeImage, @NonNull TextView badgeText,
            @NonNull Group groupPrimary, @NonNull Group groupSecondary,
            @NonNull Group groupTertiary, @NonNull View footerDivider) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.valueText = valueText;
        this.divider = divider;
        this.photoImage = photoImage;
        this.thumbImage = thumbImage;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.hintText = hintText;
        this.contentLayout = contentLayout;
        this.contentBarrier = contentBarrier;
        this.badgeImage = badgeImage;
        this.badgeText = badgeText;
        this.groupPrimary = groupPrimary;
        this.groupSecondary = groupSecondary;
        this.groupTertiary = groupTertiary;
        this.footerDivider = footerDivider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoCardBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its resource name.
        int id;
        // Eighteen lookups run in sequence; a layout lacking both tv_hint and group_tertiary fails
        // at tv_hint, the tenth, and the later absence shows up only once tv_hint is present
        // again.
        missingId: {
            id = R.id.tv_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_detail;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.tv_value;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // Typed as plain View, so any widget with this ID satisfies the lookup.
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // findChildViewById is generic, so the assignment casts the found view; a view with
            // this ID that is not a SimpleDraweeView throws ClassCastException here instead of
            // reaching the missing-view message.
            id = R.id.photo_image;
            SimpleDraweeView photoImage = ViewBindings.findChildViewById(rootView, id);
            if (photoImage == null) {
                break missingId;
            }

            id = R.id.thumb_image;
            SimpleDraweeView thumbImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbImage == null) {
                break missingId;
            }

            id = R.id.icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.tv_label;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.tv_hint;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // A Barrier is a View subclass with an ID, so it is looked up and null-checked the
            // same way as visible widgets.
            id = R.id.content_barrier;
            Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
            if (contentBarrier == null) {
                break missingId;
            }

            id = R.id.badge_image;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.tv_badge_text;
            TextView badgeText = ViewBindings.findChildViewById(rootView, id);
            if (badgeText == null) {
                break missingId;
            }

            id = R.id.group_primary;
            Group groupPrimary = ViewBindings.findChildViewById(rootView, id);
            if (groupPrimary == null) {
                break missingId;
            }

            id = R.id.group_secondary;
            Group groupSecondary = ViewBindings.findChildViewById(rootView, id);
            if (groupSecondary == null) {
                break missingId;
            }

            id = R.id.group_tertiary;
            Group groupTertiary = ViewBindings.findChildViewById(rootView, id);
            if (groupTertiary == null) {
                break missingId;
            }

            id = R.id.footer_divider;
            View footerDivider = ViewBindings.findChildViewById(rootView, id);
            if (footerDivider == null) {
                break missingId;
            }

            // The cast runs only after all eighteen lookups pass, so a root of another type fails
            // with ClassCastException rather than the missing-view message.
            return new PhotoCardBinding((ConstraintLayout) rootView, titleText, subtitleText,
                    detailText, valueText, divider, photoImage, thumbImage, iconImage, labelText,
                    hintText, contentLayout, contentBarrier, badgeImage, badgeText, groupPrimary,
                    groupSecondary, groupTertiary, footerDivider);
        }
        // getResourceName returns the package:type/entry form, so the tv_hint case above reads
        // "Missing required view with ID: <package>:id/tv_hint".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

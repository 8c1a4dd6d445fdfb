/*
 * Binds a scrollable detail screen: a NestedScrollView root plus eighteen references to the views
 * within it. One of them, the header, is wrapped in a nested SummaryRowBinding instead of being
 * held as a plain view. inflate creates the layout from LayoutIds2.scrollDetailLayout and passes
 * the root to bind. bind looks up each child in a fixed order and throws an exception naming the
 * first missing ID. The header's own children are bound through SummaryRowBinding.bind in the
 * middle of that sequence.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ScrollDetailBinding2 implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final ImageView iconImage;

    /**
     * A FrameLayout found by ID; like every other field it is set once and never replaced.
     */
    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final View dividerView;

    /**
     * A nested binding over the header view, which gives typed access to the header's own children
     * instead of a bare View.
     */
    @NonNull
    public final SummaryRowBinding headerBinding;

    @NonNull
    public final ImageView leftImage;

    @NonNull
    public final ImageView rightImage;

    /**
     * Typed as AppCompatImageView, so the view at ResourceIds.scrollDetailBadge must be that class
     * or a subclass, which is stricter than the plain ImageView fields.
     */
    @NonNull
    public final AppCompatImageView badgeImage;

    /**
     * Likewise the view at ResourceIds.scrollDetailTitle must be an AppCompatTextView, or bind
     * throws ClassCastException.
     */
    @NonNull
    public final AppCompatTextView titleText;

    /**
     * The parameter order matches bind's lookup order. Ten parameters are TextView, so swapped
     * arguments would compile and bind the wrong view.
     */
    private ScrollDetailBinding2(@NonNull NestedScrollView rootView, @NonNull ImageView iconImage,
            @NonNull FrameLayout contentFrame, @NonNull TextView valueText,
            @NonNull TextView labelText, @NonNull TextView statusText,
            @NonNull TextView detailText, @NonNull TextView footerText,
            @NonNull TextView hintText, @NonNull TextView captionText,
            @NonNull TextView noteText, @NonNull TextView subtitleText,
            @NonNull TextView actionText, @NonNull View dividerView,
            @NonNull SummaryRowBinding headerBinding, @NonNull ImageView leftImage,
            @NonNull ImageView rightImage, @NonNull AppCompatImageView badgeImage,
            @NonNull AppCompatTextView titleText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.contentFrame = contentFrame;
        this.valueText = valueText;
        this.labelText = labelText;
        this.statusText = statusText;
        this.detailText = detailText;
        this.footerText = footerText;
        this.hintText = hintText;
        this.captionText = captionText;
        this.noteText = noteText;
        this.subtitleText = subtitleText;
        this.actionText = actionText;
        this.dividerView = dividerView;
        this.headerBinding = headerBinding;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.badgeImage = badgeImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollDetailBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching gives the root parent-derived layout params and
        // still returns the scroll view itself for bind.
        View root = inflater.inflate(LayoutIds2.scrollDetailLayout, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollDetailBinding2 bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks to the throw below, with id holding the ID just tried, and
        // later lookups are skipped.
        missingId: {
            id = ResourceIds.scrollDetailIcon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailContentFrame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailValue;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailLabel;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailStatus;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailDetail;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailFooter;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailHint;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailCaption;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailNote;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailAction;
            TextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailDivider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailHeader;
            // The header is found as a plain View, and SummaryRowBinding.bind then resolves its
            // children, so the lookups after it only run once that nested bind returns.
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            SummaryRowBinding binding_headerBinding = SummaryRowBinding.bind(headerBinding);

            id = ResourceIds.scrollDetailLeftImage;
            ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
            if (leftImage == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailRightImage;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailBadge;
            // The assignment casts the generic result, so a plain ImageView at this ID would throw
            // ClassCastException rather than break to the throw below.
            AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailTitle;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast to NestedScrollView only after all eighteen lookups succeed.
            return new ScrollDetailBinding2((NestedScrollView) rootView, iconImage, contentFrame,
                    valueText, labelText, statusText, detailText, footerText, hintText,
                    captionText, noteText, subtitleText, actionText, dividerView,
                    binding_headerBinding, leftImage, rightImage, badgeImage, titleText);
        }
        // For example, if both scrollDetailLeftImage and scrollDetailTitle are missing, id stops
        // at scrollDetailLeftImage and only that name appears in the message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}

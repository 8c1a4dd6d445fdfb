/*
 * Binds a scrolling detail screen, inflated from LayoutIds2.turnOnDevice, with guidelines, two
 * images, four text views, a scroll view and an action button. inflate always inflates detached,
 * adds the root to parent only when asked, and hands the root to bind. bind looks up twelve
 * children in a fixed order and throws NullPointerException naming the first id it cannot find.
 * Only the three-argument inflate exists here, so callers must always state a parent, or null, and
 * the attach flag.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ScrollDetailBinding implements ViewBinding {
    /**
     * Set from the root passed to bind, cast to ConstraintLayout, so that root must be a
     * ConstraintLayout or bind throws ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up by scrollDetailActionButton; each field here has an id of matching suffix, which
     * makes the field-to-id mapping one to one.
     */
    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final Guideline guidelineEnd;

    @NonNull
    public final Guideline guidelineMiddle;

    @NonNull
    public final Guideline guidelineStart;

    @NonNull
    public final ImageView imageBottom;

    @NonNull
    public final ImageView imageTop;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView valueText;

    private ScrollDetailBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
            @NonNull TextView detailText, @NonNull Guideline guidelineEnd,
            @NonNull Guideline guidelineMiddle, @NonNull Guideline guidelineStart,
            @NonNull ImageView imageBottom, @NonNull ImageView imageTop,
            @NonNull NestedScrollView scrollView, @NonNull TextView subtitleText,
            @NonNull TextView titleText, @NonNull TextView labelText, @NonNull TextView valueText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.detailText = detailText;
        this.guidelineEnd = guidelineEnd;
        this.guidelineMiddle = guidelineMiddle;
        this.guidelineStart = guidelineStart;
        this.imageBottom = imageBottom;
        this.imageTop = imageTop;
        this.scrollView = scrollView;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with attach false still lets the inflater take layout parameters from parent;
     * parent must be non-null if attachToParent is true, since addView is then called on it.
     */
    @NonNull
    public static ScrollDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.turnOnDevice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollDetailBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // Checks run start guideline, top image, end guideline, bottom image, title, subtitle,
        // detail text, action button, scroll view, middle guideline, label, value; reordering
        // these changes which id a layout with several missing views reports.
        missingId: {
            id = ResourceIds.scrollDetailGuidelineStart;
            Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
            if (guidelineStart == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailImageTop;
            ImageView imageTop = ViewBindings.findChildViewById(rootView, id);
            if (imageTop == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailGuidelineEnd;
            Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
            if (guidelineEnd == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailImageBottom;
            ImageView imageBottom = ViewBindings.findChildViewById(rootView, id);
            if (imageBottom == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailDetailText;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailScrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailGuidelineMiddle;
            Guideline guidelineMiddle = ViewBindings.findChildViewById(rootView, id);
            if (guidelineMiddle == null) {
                break missingId;
            }

            // Example: if both scrollDetailLabelText and scrollDetailValueText are absent, id was
            // last set to scrollDetailLabelText before the break, so the message names only the
            // label.
            id = ResourceIds.scrollDetailLabelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailValueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // Constructor arguments follow field order, not lookup order, so guidelineStart, found
            // first, is the sixth argument; keep the two lists aligned when adding a view.
            return new ScrollDetailBinding((ConstraintLayout) rootView, actionButton, detailText,
                    guidelineEnd, guidelineMiddle, guidelineStart, imageBottom, imageTop,
                    scrollView, subtitleText, titleText, labelText, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

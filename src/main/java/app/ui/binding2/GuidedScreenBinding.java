/*
 * Gives typed access to the guided_screen layout: a NestedScrollView root returned by getRoot, and
 * seventeen public final fields. The fields cover its text, image and button views and its
 * ConstraintLayout barrier and guideline helpers. Both inflate overloads build the layout and pass
 * the new root to bind. bind resolves each child ID in a fixed order, throws naming the first one
 * not found, and otherwise fills the private constructor, so a built object never holds a null
 * field.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

public final class GuidedScreenBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to NestedScrollView. It is kept private and returned by
     * getRoot.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * A Barrier draws nothing. Its position follows the edges of the views it references, so
     * resizing those views moves the barrier and anything constrained to it.
     */
    @NonNull
    public final Barrier endBarrier;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final TextView bodyView;

    @NonNull
    public final TextView captionView;

    /**
     * A Guideline is an invisible reference line. Changing it, for example with
     * setGuidelinePercent, moves every view constrained to it.
     */
    @NonNull
    public final Guideline endGuideline;

    @NonNull
    public final TextView footerView;

    @NonNull
    public final ImageView iconView;

    /**
     * imageView1 to imageView3 come from guided_screen_image1 to guided_screen_image3 in that
     * order; the digit in each field name matches its ID.
     */
    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final Barrier startBarrier;

    @NonNull
    public final Guideline startGuideline;

    /**
     * Parameter order follows the lookup order in bind, not the field order above. Six parameters
     * are ImageView and five are TextView, so swapping two of the same type in the call from bind
     * would compile and put the wrong view in a field.
     */
    private GuidedScreenBinding(@NonNull NestedScrollView rootView, @NonNull Barrier startBarrier,
            @NonNull Barrier endBarrier, @NonNull ImageView iconView, @NonNull TextView titleView,
            @NonNull TextView subtitleView, @NonNull TextView captionView,
            @NonNull Guideline startGuideline, @NonNull Guideline endGuideline,
            @NonNull ImageView imageView1, @NonNull ImageView imageView2,
            @NonNull ImageView imageView3, @NonNull Button primaryButton,
            @NonNull Button secondaryButton, @NonNull TextView bodyView, @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon, @NonNull TextView footerView) {
        this.rootView = rootView;
        this.startBarrier = startBarrier;
        this.endBarrier = endBarrier;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.captionView = captionView;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.bodyView = bodyView;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.footerView = footerView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent. The root is left detached and, having no parent to take them from,
     * gets no layout params from a container.
     */
    @NonNull
    public static GuidedScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed only so LayoutInflater can make fitting layout params while
     * attachToRoot stays false. The root is added by hand so that bind receives the layout root,
     * not the parent that an attaching inflate would return.
     */
    @NonNull
    public static GuidedScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.guided_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups start with the barriers and guidelines and end with the footer. rootView must be a
     * ViewGroup holding all seventeen IDs below it, since findChildViewById does not test
     * rootView's own ID.
     */
    @NonNull
    public static GuidedScreenBinding bind(@NonNull View rootView) {
        int id;
        // Each null result breaks to the throw after the block, with id still holding the ID just
        // tried. Only the return inside the block skips the throw.
        missingId: {
            id = R.id.guided_screen_start_barrier;
            // The type is inferred from the assignment, so a view with this ID that is not a
            // Barrier throws ClassCastException here instead of breaking out.
            Barrier startBarrier = ViewBindings.findChildViewById(rootView, id);
            if (startBarrier == null) {
                break missingId;
            }

            id = R.id.guided_screen_end_barrier;
            Barrier endBarrier = ViewBindings.findChildViewById(rootView, id);
            if (endBarrier == null) {
                break missingId;
            }

            id = R.id.guided_screen_icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.guided_screen_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.guided_screen_subtitle;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.guided_screen_caption;
            TextView captionView = ViewBindings.findChildViewById(rootView, id);
            if (captionView == null) {
                break missingId;
            }

            id = R.id.guided_screen_start_guideline;
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline == null) {
                break missingId;
            }

            id = R.id.guided_screen_end_guideline;
            Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
            if (endGuideline == null) {
                break missingId;
            }

            id = R.id.guided_screen_image1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = R.id.guided_screen_image2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.guided_screen_image3;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.guided_screen_primary_button;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.guided_screen_secondary_button;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.guided_screen_body;
            TextView bodyView = ViewBindings.findChildViewById(rootView, id);
            if (bodyView == null) {
                break missingId;
            }

            id = R.id.guided_screen_left_icon;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.guided_screen_right_icon;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = R.id.guided_screen_footer;
            TextView footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. A root that is not a NestedScrollView
            // throws ClassCastException at this cast.
            return new GuidedScreenBinding((NestedScrollView) rootView, startBarrier, endBarrier,
                    iconView, titleView, subtitleView, captionView, startGuideline, endGuideline,
                    imageView1, imageView2, imageView3, primaryButton, secondaryButton, bodyView,
                    leftIcon, rightIcon, footerView);
        }
        // For example, if only the footer is absent, the message ends with the full resource name
        // of guided_screen_footer, in the form package:id/guided_screen_footer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

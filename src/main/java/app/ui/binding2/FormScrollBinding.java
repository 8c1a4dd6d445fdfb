/*
 * Binds a scrollable form: a NestedScrollView root plus twenty-three descendant views, among them
 * buttons, text views, a ConstraintLayout Group, a Material ChipGroup and a Spinner. The class has
 * no inflate method, so a caller must obtain the view tree elsewhere and pass its root to bind.
 * bind looks up each child in a fixed sequence and stops at the first one missing. Only when all
 * are found does it cast the root and call the private constructor, which stores every reference
 * in a final field.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.chip.ChipGroup;

public final class FormScrollBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final TextView titleText;

    /**
     * A ConstraintLayout Group, a helper view that refers to other views by ID so they can be
     * controlled together, rather than holding them as children.
     */
    @NonNull
    public final Group contentGroup;

    /**
     * A Material ChipGroup, found by ID in the same way as the plain widgets.
     */
    @NonNull
    public final ChipGroup chipGroup;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final View dividerView;

    @NonNull
    public final View separatorView;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final Button submitButton;

    /**
     * A ConstraintLayout found beneath the scroll root under ResourceIds.formContainer; it is a
     * separate view from rootView.
     */
    @NonNull
    public final ConstraintLayout formLayout;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final Spinner typeSpinner;

    @NonNull
    public final LinearLayout footerLayout;

    /**
     * The parameter order must match the argument order in bind. Many neighbouring parameters
     * share a type such as TextView or Button, so swapped arguments would still compile and bind
     * the wrong view.
     */
    private FormScrollBinding(@NonNull NestedScrollView rootView, @NonNull Button primaryButton,
            @NonNull TextView titleText, @NonNull Group contentGroup, @NonNull ChipGroup chipGroup,
            @NonNull ImageView iconImage, @NonNull View dividerView, @NonNull View separatorView,
            @NonNull Button secondaryButton, @NonNull TextView labelText,
            @NonNull TextView countText, @NonNull Button submitButton,
            @NonNull ConstraintLayout formLayout, @NonNull View bottomDivider,
            @NonNull TextView hintText, @NonNull TextView noteText, @NonNull Button actionButton,
            @NonNull TextView captionText, @NonNull LinearLayout detailsLayout,
            @NonNull TextView summaryText, @NonNull TextView subtitleText,
            @NonNull TextView errorText, @NonNull Spinner typeSpinner,
            @NonNull LinearLayout footerLayout) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.titleText = titleText;
        this.contentGroup = contentGroup;
        this.chipGroup = chipGroup;
        this.iconImage = iconImage;
        this.dividerView = dividerView;
        this.separatorView = separatorView;
        this.secondaryButton = secondaryButton;
        this.labelText = labelText;
        this.countText = countText;
        this.submitButton = submitButton;
        this.formLayout = formLayout;
        this.bottomDivider = bottomDivider;
        this.hintText = hintText;
        this.noteText = noteText;
        this.actionButton = actionButton;
        this.captionText = captionText;
        this.detailsLayout = detailsLayout;
        this.summaryText = summaryText;
        this.subtitleText = subtitleText;
        this.errorText = errorText;
        this.typeSpinner = typeSpinner;
        this.footerLayout = footerLayout;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FormScrollBinding bind(@NonNull View rootView) {
        int id;
        // Twenty-three lookups run in sequence in this block; the first null breaks to the throw
        // and skips the rest. For example, if formSubmitButton is absent, id stays
        // ResourceIds.formSubmitButton and the message names it, even if formHint or formFooter
        // are also missing.
        missingId: {
            id = ResourceIds.formPrimaryButton;
            // findChildViewById searches the root's descendants, and its generic result is cast to
            // Button by this assignment, so a match of another class throws ClassCastException
            // rather than giving null.
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ResourceIds.formTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.formContentGroup;
            // Group extends View, so it is located by ID like any visible widget, and it must be a
            // Group or the assignment fails with ClassCastException.
            Group contentGroup = ViewBindings.findChildViewById(rootView, id);
            if (contentGroup == null) {
                break missingId;
            }

            id = ResourceIds.formChipGroup;
            // The matched view must be a ChipGroup, or a subclass of one, for this assignment to
            // succeed.
            ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            id = ResourceIds.formIcon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.formDivider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = ResourceIds.formSeparator;
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }

            id = ResourceIds.formSecondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ResourceIds.formLabel;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = ResourceIds.formCount;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = ResourceIds.formSubmitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = ResourceIds.formContainer;
            // Only descendants of rootView are searched, so this finds an inner container; the
            // root would not match even if it carried this ID.
            ConstraintLayout formLayout = ViewBindings.findChildViewById(rootView, id);
            if (formLayout == null) {
                break missingId;
            }

            id = ResourceIds.formBottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = ResourceIds.formHint;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.formNote;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = ResourceIds.formActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.formCaption;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = ResourceIds.formDetails;
            LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = ResourceIds.formSummary;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = ResourceIds.formSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.formError;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = ResourceIds.formTypeSpinner;
            // Like the other lookups, this checks only that the view exists and its type; the
            // Spinner's adapter and selection stay as they were inflated.
            Spinner typeSpinner = ViewBindings.findChildViewById(rootView, id);
            if (typeSpinner == null) {
                break missingId;
            }

            id = ResourceIds.formFooter;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds, so a wrong root class shows up as
            // ClassCastException only once all children were found.
            return new FormScrollBinding((NestedScrollView) rootView, primaryButton, titleText,
                    contentGroup, chipGroup, iconImage, dividerView, separatorView,
                    secondaryButton, labelText, countText, submitButton, formLayout,
                    bottomDivider, hintText, noteText, actionButton, captionText, detailsLayout,
                    summaryText, subtitleText, errorText, typeSpinner, footerLayout);
        }
        // id names the failed lookup, and getResourceName turns it into a readable resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}

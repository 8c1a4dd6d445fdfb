/*
 * Binds a form layout with eighteen required views to typed fields; one of them is an included
 * section bound through PhotoCardBinding. inflate builds the tree from the layout resource,
 * optionally attaches it to a parent, and passes the inflated root to bind. bind looks up the ids
 * in constructor order and stops at the first missing one, reporting it by resource name. The
 * binding is built only when all eighteen are found.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChipFormBinding2 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final AppCompatButton actionButton;

    public final ChipGroup chipGroup;

    /**
     * A ConstraintLayout helper that positions views against others. bind requires it just like a
     * visible view.
     */
    public final Barrier barrier;

    public final LinearLayout infoLayout;

    /**
     * A separate child found by its own id, unlike the root, which is exposed only through
     * getRoot.
     */
    public final ConstraintLayout contentLayout;

    public final EditText inputField;

    public final Button submitButton;

    /**
     * A nested binding for the included section, not a raw View. Its own child views are reached
     * through this object's fields.
     */
    public final PhotoCardBinding headerSection;

    public final TextView captionText;

    public final TextView detailText;

    public final View divider;

    public final TextView hintText;

    public final ImageView iconImage;

    public final TextView noteText;

    public final TextView statusText;

    public final TextView subtitleText;

    public final TextView titleText;

    public final TextView valueText;

    private ChipFormBinding2(ConstraintLayout rootView, AppCompatButton actionButton,
            ChipGroup chipGroup, View divider, PhotoCardBinding headerSection, TextView titleText,
            ConstraintLayout contentLayout, EditText inputField, TextView subtitleText,
            TextView detailText, Button submitButton, Barrier barrier, TextView statusText,
            TextView valueText, TextView hintText, LinearLayout infoLayout, ImageView iconImage,
            TextView captionText, TextView noteText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.chipGroup = chipGroup;
        this.divider = divider;
        this.headerSection = headerSection;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.inputField = inputField;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.submitButton = submitButton;
        this.barrier = barrier;
        this.statusText = statusText;
        this.valueText = valueText;
        this.hintText = hintText;
        this.infoLayout = infoLayout;
        this.iconImage = iconImage;
        this.captionText = captionText;
        this.noteText = noteText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent is passed to inflate only so the root gets layout parameters that suit it. Attaching
     * is done by the explicit addView, so one path serves both cases. When attachToParent is true,
     * parent must be non-null or addView throws NullPointerException.
     */
    public static ChipFormBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.chip_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The inflated root, not parent, is what bind searches and what getRoot later returns.
        return bind(root);
    }

    public static ChipFormBinding2 bind(View rootView) {
        // A missing view leaves the block with its id for the error below.
        int id;
        missingId: {
            id = ResourceIds.chipFormActionButton;
            AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.chipFormChipGroup;
            ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            id = ResourceIds.chipFormDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ResourceIds.chipFormHeaderSection;
            // Fetched as a plain View because its typed fields come from PhotoCardBinding.bind two
            // steps later.
            View headerSection = ViewBindings.findChildViewById(rootView, id);
            if (headerSection == null) {
                break missingId;
            }
            // Runs only after the null check, so the nested bind always gets a view. Anything it
            // throws leaves this method directly and is not turned into the missing-id message
            // below.
            PhotoCardBinding binding_headerSection = PhotoCardBinding.bind(headerSection);

            id = ResourceIds.chipFormTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.chipFormContentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ResourceIds.chipFormInputField;
            EditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = ResourceIds.chipFormSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.chipFormDetailText;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ResourceIds.chipFormSubmitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = ResourceIds.chipFormBarrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = ResourceIds.chipFormStatusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = ResourceIds.chipFormValueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ResourceIds.chipFormHintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.chipFormInfoLayout;
            LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = ResourceIds.chipFormIconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.chipFormCaptionText;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = ResourceIds.chipFormNoteText;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root. A root of another type fails with
            // ClassCastException only after all eighteen lookups have succeeded.
            return new ChipFormBinding2((ConstraintLayout) rootView, actionButton, chipGroup,
                    divider, binding_headerSection, titleText, contentLayout, inputField,
                    subtitleText, detailText, submitButton, barrier, statusText, valueText, hintText,
                    infoLayout, iconImage, captionText, noteText);
        }
        // Reached only through a break, so id holds the id whose lookup returned null. For
        // example, a missing note text leaves ResourceIds.chipFormNoteText after seventeen
        // successful lookups.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

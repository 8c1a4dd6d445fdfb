/*
 * Collects the views of a detail form into one object, with two included sub-layouts wrapped in
 * their own bindings, so a screen can reach every field without its own lookups. inflate always
 * inflates detached, optionally adds the root to parent, and then passes the root to bind. bind
 * looks up thirteen children in a fixed order and stops at the first one that is missing, throwing
 * NullPointerException with that id's resource name. The nested AddActionsBinding.bind and
 * EditActionsBinding.bind calls run partway through that sequence, so they can throw first with an
 * id from their own layouts.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class DetailFormBinding implements ViewBinding {
    /**
     * This is the view given to bind, cast to ConstraintLayout, so bind must receive a
     * ConstraintLayout root or the cast throws ClassCastException after all lookups have
     * succeeded.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Built from the view found under detailFormIncludedRow, so it is already bound and checked by
     * AddActionsBinding.bind whenever this object exists.
     */
    @NonNull
    public final AddActionsBinding addActions;

    /**
     * Built from the view found under detailFormIncludedPanel and already bound by
     * EditActionsBinding.bind.
     */
    @NonNull
    public final EditActionsBinding editActions;

    /**
     * Looked up by detailFormPrimaryButton; field and id names differ here and for deleteButton
     * (detailFormSecondaryButton), dateText (detailFormSummaryText) and surgeryNameInput
     * (detailFormEditText), so trace a view back to the layout by its id, not its field name.
     */
    @NonNull
    public final Button saveButton;

    @NonNull
    public final Button deleteButton;

    @NonNull
    public final EditText surgeryNameInput;

    @NonNull
    public final Guideline guidelineBottom;

    @NonNull
    public final Guideline guidelineSide;

    @NonNull
    public final Guideline guidelineTop;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView titleText;

    private DetailFormBinding(@NonNull ConstraintLayout rootView,
            @NonNull AddActionsBinding addActions, @NonNull EditActionsBinding editActions,
            @NonNull Button saveButton, @NonNull Button deleteButton,
            @NonNull EditText surgeryNameInput, @NonNull Guideline guidelineBottom,
            @NonNull Guideline guidelineSide, @NonNull Guideline guidelineTop,
            @NonNull NestedScrollView scrollView, @NonNull TextView dateText,
            @NonNull TextView footerText, @NonNull TextView statusText,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.addActions = addActions;
        this.editActions = editActions;
        this.saveButton = saveButton;
        this.deleteButton = deleteButton;
        this.surgeryNameInput = surgeryNameInput;
        this.guidelineBottom = guidelineBottom;
        this.guidelineSide = guidelineSide;
        this.guidelineTop = guidelineTop;
        this.scrollView = scrollView;
        this.dateText = dateText;
        this.footerText = footerText;
        this.statusText = statusText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with attach set to false still lets the inflater build layout parameters from
     * parent, while the later addView keeps attaching under the caller's flag; parent may be null
     * only when attachToParent is false, otherwise addView throws NullPointerException.
     */
    @NonNull
    public static DetailFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.detailForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailFormBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // Every failed lookup jumps to the single throw after this block; a run where all lookups
        // succeed returns from inside the block and never reaches it.
        missingId: {
            id = ResourceIds.detailFormTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.detailFormGuidelineSide;
            Guideline guidelineSide = ViewBindings.findChildViewById(rootView, id);
            if (guidelineSide == null) {
                break missingId;
            }

            id = ResourceIds.detailFormPrimaryButton;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = ResourceIds.detailFormGuidelineBottom;
            Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }

            // The included row is found as a plain View and handed to AddActionsBinding.bind, which
            // checks its own children and may throw naming an id from that layout.
            id = ResourceIds.detailFormIncludedRow;
            View addActions = ViewBindings.findChildViewById(rootView, id);
            if (addActions == null) {
                break missingId;
            }
            AddActionsBinding binding_addActions = AddActionsBinding.bind(addActions);

            id = ResourceIds.detailFormScrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ResourceIds.detailFormIncludedPanel;
            View editActions = ViewBindings.findChildViewById(rootView, id);
            if (editActions == null) {
                break missingId;
            }
            // EditActionsBinding.bind likewise runs before the secondary button and the remaining
            // views are looked up.
            EditActionsBinding binding_editActions = EditActionsBinding.bind(editActions);

            id = ResourceIds.detailFormSecondaryButton;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = ResourceIds.detailFormGuidelineTop;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            id = ResourceIds.detailFormSummaryText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = ResourceIds.detailFormEditText;
            EditText surgeryNameInput = ViewBindings.findChildViewById(rootView, id);
            if (surgeryNameInput == null) {
                break missingId;
            }

            id = ResourceIds.detailFormFooterText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.detailFormStatusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The constructor takes its arguments in field order, not lookup order, so titleText,
            // the first view found, is passed last; keep both lists aligned when adding a view.
            return new DetailFormBinding((ConstraintLayout) rootView, binding_addActions,
                    binding_editActions, saveButton, deleteButton, surgeryNameInput,
                    guidelineBottom, guidelineSide, guidelineTop, scrollView, dateText,
                    footerText, statusText, titleText);
        }
        // Example: if both detailFormScrollView and detailFormSummaryText are absent, id was last
        // set to detailFormScrollView before the break, so only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

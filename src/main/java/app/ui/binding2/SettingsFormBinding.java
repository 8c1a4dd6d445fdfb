/*
 * Binds a form screen laid out in a ConstraintLayout: guidelines, buttons, text fields, a
 * dropdown, a spinner, images, a scroll container and two included sub-layouts, each of those
 * bound by its own binding class. inflate builds the view tree from layout_settings_form and hands
 * the root to bind, and bind can also be called on a root inflated elsewhere. bind looks up each
 * child once in a fixed order, delegating the two includes to IncludeHeaderBinding.bind and
 * TwoButtonBinding.bind, and either returns a complete instance or throws naming the first absent
 * ID.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsFormBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Guideline guidelineStart;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    @NonNull
    public final TextView titleText;

    /**
     * Holds the view with ID et_input; the field name does not follow the ID, so search by ID when
     * tracing it in the layout.
     */
    @NonNull
    public final EditText doseInputText;

    /**
     * Not a view itself but a nested binding built from the header_group child; the header's views
     * are reached through it.
     */
    @NonNull
    public final IncludeHeaderBinding headerBinding;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final Guideline guidelineEnd;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView labelText;

    /**
     * Holds the view with ID dropdown_input.
     */
    @NonNull
    public final AutoCompleteTextView medicationTitleText;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView helperText;

    @NonNull
    public final NestedScrollView scrollContainer;

    @NonNull
    public final Button actionButton;

    /**
     * Built from scroll_buttons_group by TwoButtonBinding; its buttons are separate from
     * positiveButton, negativeButton and actionButton on this class.
     */
    @NonNull
    public final TwoButtonBinding footerBinding;

    @NonNull
    public final Guideline guidelineBottom;

    /**
     * Holds the view with ID tv_summary_text, not one named after the field.
     */
    @NonNull
    public final TextView medicationTitleError;

    @NonNull
    public final Spinner optionsSpinner;

    /**
     * Holds the view with ID tv_footnote_text, likewise under a different name.
     */
    @NonNull
    public final TextView doseError;

    /**
     * Twenty-three parameters in an order unlike the field declarations; since many share a type
     * (TextView, Button, Guideline, ImageView), a positional mismatch in the call from bind would
     * compile and put views in the wrong fields.
     */
    private SettingsFormBinding(@NonNull ConstraintLayout rootView,
            @NonNull Guideline guidelineStart, @NonNull Button positiveButton,
            @NonNull Button negativeButton, @NonNull TextView titleText, @NonNull EditText doseInputText,
            @NonNull ImageView iconImage, @NonNull TextView subtitleText,
            @NonNull Guideline guidelineEnd, @NonNull FrameLayout frameContainer,
            @NonNull IncludeHeaderBinding headerBinding, @NonNull ImageView logoImage,
            @NonNull TextView labelText, @NonNull AutoCompleteTextView medicationTitleText,
            @NonNull TextView errorText, @NonNull TextView helperText,
            @NonNull NestedScrollView scrollContainer, @NonNull TwoButtonBinding footerBinding,
            @NonNull Button actionButton, @NonNull Guideline guidelineBottom,
            @NonNull TextView medicationTitleError, @NonNull Spinner optionsSpinner,
            @NonNull TextView doseError) {
        this.rootView = rootView;
        this.guidelineStart = guidelineStart;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.titleText = titleText;
        this.doseInputText = doseInputText;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.guidelineEnd = guidelineEnd;
        this.frameContainer = frameContainer;
        this.headerBinding = headerBinding;
        this.logoImage = logoImage;
        this.labelText = labelText;
        this.medicationTitleText = medicationTitleText;
        this.errorText = errorText;
        this.helperText = helperText;
        this.scrollContainer = scrollContainer;
        this.footerBinding = footerBinding;
        this.actionButton = actionButton;
        this.guidelineBottom = guidelineBottom;
        this.medicationTitleError = medicationTitleError;
        this.optionsSpinner = optionsSpinner;
        this.doseError = doseError;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsFormBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its resource name.
        int id;
        missingId: {
            // Guidelines are zero-size ConstraintLayout helpers but still carry IDs, so they are
            // required here just like visible widgets.
            id = R.id.guideline_start;
            Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
            if (guidelineStart == null) {
                break missingId;
            }

            id = R.id.btn_positive;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.btn_negative;
            Button negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.tv_form_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.et_input;
            EditText doseInputText = ViewBindings.findChildViewById(rootView, id);
            if (doseInputText == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.tv_form_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.guideline_end;
            Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
            if (guidelineEnd == null) {
                break missingId;
            }

            id = R.id.frame_input_container;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            // The include is first found as a plain View so the null check can report header_group
            // itself; only then does IncludeHeaderBinding.bind run on it, and any exception that
            // call throws passes straight out of this bind.
            id = R.id.header_group;
            View headerGroup = ViewBindings.findChildViewById(rootView, id);
            if (headerGroup == null) {
                break missingId;
            }
            IncludeHeaderBinding headerBinding = IncludeHeaderBinding.bind(headerGroup);

            id = R.id.iv_customer_logo;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.tv_input_label;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.dropdown_input;
            AutoCompleteTextView medicationTitleText = ViewBindings.findChildViewById(rootView, id);
            if (medicationTitleText == null) {
                break missingId;
            }

            id = R.id.tv_error;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.tv_helper_text;
            TextView helperText = ViewBindings.findChildViewById(rootView, id);
            if (helperText == null) {
                break missingId;
            }

            // Like every lookup here, scroll_buttons_group is searched from rootView rather than
            // from inside scrollContainer, so it is found wherever it sits beneath the root.
            id = R.id.main_scroll_container;
            NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = R.id.scroll_buttons_group;
            View scrollButtonsGroup = ViewBindings.findChildViewById(rootView, id);
            if (scrollButtonsGroup == null) {
                break missingId;
            }
            // Searches only inside scroll_buttons_group. A missing firstActionButton or
            // secondActionButton is reported by TwoButtonBinding under that inner ID, and the
            // included root must itself be a ConstraintLayout or the cast there fails.
            TwoButtonBinding footerBinding = TwoButtonBinding.bind(scrollButtonsGroup);

            // Lookups resume on rootView after the footer include, so from here an absent view is
            // again reported under this class's own IDs.
            id = R.id.btn_custom;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.guideline_bottom;
            Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }

            id = R.id.tv_summary_text;
            TextView medicationTitleError = ViewBindings.findChildViewById(rootView, id);
            if (medicationTitleError == null) {
                break missingId;
            }

            id = R.id.spinner_options;
            Spinner optionsSpinner = ViewBindings.findChildViewById(rootView, id);
            if (optionsSpinner == null) {
                break missingId;
            }

            id = R.id.tv_footnote_text;
            TextView doseError = ViewBindings.findChildViewById(rootView, id);
            if (doseError == null) {
                break missingId;
            }

            // Reached only when every lookup, including both nested binds, has succeeded; the cast
            // then requires the root itself to be a ConstraintLayout.
            return new SettingsFormBinding((ConstraintLayout) rootView, guidelineStart,
                    positiveButton, negativeButton, titleText, doseInputText, iconImage, subtitleText,
                    guidelineEnd, frameContainer, headerBinding, logoImage, labelText,
                    medicationTitleText, errorText, helperText, scrollContainer, footerBinding, actionButton, guidelineBottom,
                    medicationTitleError, optionsSpinner, doseError);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes parent to the inflater with attachToParent false, so parent supplies the root's XML
     * layout parameters without the root being added, then attaches it with addView only when
     * asked. When attachToParent is true, parent must be non-null because addView is called on it.
     */
    @NonNull
    public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_settings_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view throws with the root already added to
        // parent.
        return bind(root);
    }
}

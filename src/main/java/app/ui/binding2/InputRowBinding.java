/*
 * Binds a ConstraintLayout row holding an icon, two AppCompat buttons, a caption, a Material text
 * input and a footer, and exposes each as a final public field. A caller passes an already
 * inflated root to bind, which looks up six children in a fixed order and either returns a fully
 * populated instance or throws for the first absent one. Only bind is offered, so inflating and
 * attaching the layout is left to the caller.
 */
package app.ui.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.R;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextInputEditText textInput;

    @NonNull
    public final AppCompatTextView footerText;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final AppCompatButton primaryButton;

    @NonNull
    public final AppCompatButton secondaryButton;

    @NonNull
    public final AppCompatTextView captionText;

    /**
     * Parameter order differs from field declaration order, and several parameters share a type
     * (two AppCompatButtons, two AppCompatTextViews), so swapped arguments would still compile;
     * the single call in bind must match this list positionally.
     */
    private InputRowBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView iconImage, @NonNull AppCompatButton primaryButton,
            @NonNull AppCompatButton secondaryButton, @NonNull AppCompatTextView captionText,
            @NonNull TextInputEditText textInput, @NonNull AppCompatTextView footerText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.captionText = captionText;
        this.textInput = textInput;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InputRowBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its resource name.
        int id;
        // Lookups run in the order icon, leading button, trailing button, caption, text entry,
        // footer, so when several views are absent only the earliest is reported; with both
        // tv_caption and tv_footer gone, id holds R.id.tv_caption when the break fires.
        missingId: {
            id = R.id.iv_accessory_icon;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.action_leading_button;
            AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.action_trailing_button;
            AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.tv_caption;
            AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.et_text_entry;
            TextInputEditText textInput = ViewBindings.findChildViewById(rootView, id);
            if (textInput == null) {
                break missingId;
            }

            id = R.id.tv_footer;
            AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The lookups above search only beneath rootView, so the root's own type is checked
            // only by this cast; a root that is not a ConstraintLayout throws ClassCastException
            // after all six lookups pass.
            return new InputRowBinding((ConstraintLayout) rootView, iconImage, primaryButton,
                    secondaryButton, captionText, textInput, footerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

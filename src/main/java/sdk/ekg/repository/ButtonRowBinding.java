/*
 * Binds the button-row layout: bind looks up a label, a heading included under the toolbar id and
 * an action button, in that order, and keeps them as final fields next to the ConstraintLayout
 * root. inflate creates the row from its layout resource and passes it to bind, so both paths
 * share one lookup sequence and one failure rule.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sdk.ekg.R;

public final class ButtonRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final TextView label;

    @NonNull
    public final HeadingBinding toolbar;

    /**
     * The parameter order differs from the field order, so arguments must follow this signature
     * rather than the declarations above.
     */
    private ButtonRowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label,
                               @NonNull HeadingBinding toolbar, @NonNull MaterialButton actionButton) {
        this.rootView = rootView;
        this.label = label;
        this.toolbar = toolbar;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.button_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonRowBinding bind(@NonNull View rootView) {
        // id always holds the resource being looked up, so when a lookup returns null the break
        // lands on the message below naming that id, and no binding is created.
        int id;
        missingId:
        {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            HeadingBinding toolbarBinding;
            if (toolbar != null) {
                toolbarBinding = HeadingBinding.bind(toolbar);
            } else {
                break missingId;
            }

            id = R.id.action_button;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            return new ButtonRowBinding((ConstraintLayout) rootView, label, toolbarBinding, actionButton);
        }
        // getResourceName turns the numeric id into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

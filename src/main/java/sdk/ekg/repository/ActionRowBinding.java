/*
 * Wraps an inflated action-row layout and resolves its button and nested heading once, so callers
 * hold typed references instead of repeating lookups. Callers either call inflate, which hands the
 * new root to bind, or call bind on a view that is already inflated; both return an object whose
 * getRoot is that root.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sdk.ekg.R;

public final class ActionRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final HeadingBinding header;

    private ActionRowBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
                               @NonNull HeadingBinding header) {
        this.rootView = rootView;
        this.button = button;
        this.header = header;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionRowBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach false and added by hand afterwards, so the returned
        // root is always the row itself; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.action_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActionRowBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so leaving the block reports the first id that was
        // not found.
        missingId:
        {
            id = R.id.button;
            MaterialButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View header = ViewBindings.findChildViewById(rootView, id);
            HeadingBinding headerBinding;
            if (header != null) {
                headerBinding = HeadingBinding.bind(header);
            } else {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout.
            return new ActionRowBinding((ConstraintLayout) rootView, button, headerBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

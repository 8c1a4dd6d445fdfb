/*
 * Gives typed access to the toggle_row layout, whose views are added straight into a parent
 * supplied by the caller, so that parent serves as the binding's root. inflate adds the layout's
 * content to the parent and then runs bind on the parent. bind finds six views by ID, throws
 * naming the first one missing, and otherwise builds the binding.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

public final class ToggleRowBinding implements ViewBinding {
    /**
     * Typed as plain View because it is whatever parent the content was added to. getRoot returns
     * that parent, not a view from this layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ConstraintLayout leftLayout;

    @NonNull
    public final ConstraintLayout rightLayout;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final ToggleButton toggleButton;

    @NonNull
    public final TextView titleView;

    private ToggleRowBinding(@NonNull View rootView, @NonNull TextView titleView,
            @NonNull ConstraintLayout leftLayout, @NonNull ConstraintLayout rightLayout,
            @NonNull LinearLayout contentLayout, @NonNull ImageView iconView,
            @NonNull ToggleButton toggleButton) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.contentLayout = contentLayout;
        this.iconView = iconView;
        this.toggleButton = toggleButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    // The layout is merged into the given parent, so a parent is required.
    @NonNull
    public static ToggleRowBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The @NonNull annotation is not enforced at run time, so this check makes a null parent
        // fail with the message parent before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the content to parent and returns parent, so the
        // result is ignored and the views are found by searching parent.
        inflater.inflate(R.layout.toggle_row, parent);
        // bind searches the parent's children in order, so if the parent already held views with
        // these IDs, the earlier ones would be bound.
        return bind(parent);
    }

    /**
     * No cast is applied to rootView, so any ViewGroup holding these six IDs beneath it is
     * accepted. A view that is not a ViewGroup fails at the first lookup.
     */
    @NonNull
    public static ToggleRowBinding bind(@NonNull View rootView) {
        int id;
        // Each miss breaks to the throw with id holding the ID just tried, for example
        // toggle_row_left when the title was found but the left layout was not.
        missingId: {
            id = R.id.toggle_row_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.toggle_row_left;
            ConstraintLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
            if (leftLayout == null) {
                break missingId;
            }

            id = R.id.toggle_row_right;
            ConstraintLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
            if (rightLayout == null) {
                break missingId;
            }

            id = R.id.toggle_row_content;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.toggle_row_icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.toggle_row_toggle;
            ToggleButton toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }

            return new ToggleRowBinding(rootView, titleView, leftLayout, rightLayout, contentLayout,
                    iconView, toggleButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

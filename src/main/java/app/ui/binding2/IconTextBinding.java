/*
 * Wraps an existing ConstraintLayout that holds an icon and a title label, giving typed access to
 * both. There is no inflate method here: callers must already have the view and pass it to bind,
 * which throws naming the first absent child and otherwise returns the binding.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class IconTextBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * The same object as rootView, because bind assigns the cast root view to this field as well.
     */
    public final ConstraintLayout contentLayout;

    public final AppCompatImageView expandIcon;

    public final TextView title;

    private IconTextBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull AppCompatImageView expandIcon,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.expandIcon = expandIcon;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IconTextBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
            // ClassCastException even when both children exist.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ResourceIds.icon_text_icon;
            AppCompatImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
            if (expandIcon == null) {
                break missingId;
            }

            id = ResourceIds.icon_text_label;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new IconTextBinding((ConstraintLayout) rootView, contentLayout, expandIcon,
                    title);
        }
        // The icon is tried first, so when both children are absent the message names the icon's
        // resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates or binds a layout with two buttons, two images, a title and a subtitle, and returns
 * typed references to each. inflate builds the tree detached, optionally adds it to the parent,
 * then passes the root to bind. bind checks six children in this order: left image, primary
 * button, secondary button, right image, title, subtitle. The first one that is absent stops the
 * search and is named in the thrown NullPointerException.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DualButtonBinding implements ViewBinding {
    public final Button primaryButton;
    public final TextView titleText;
    public final ImageView leftImage;
    public final ImageView rightImage;
    public final Button secondaryButton;
    public final TextView subtitleText;
    private final ConstraintLayout root;

    /**
     * Argument order matches the lookup order in bind, not the order in which the fields are
     * declared.
     */
    private DualButtonBinding(ConstraintLayout root_, ImageView leftImage_, Button primaryButton_, Button secondaryButton_, ImageView rightImage_, TextView titleText_, TextView subtitleText_) {
        this.root = root_;
        this.leftImage = leftImage_;
        this.primaryButton = primaryButton_;
        this.secondaryButton = secondaryButton_;
        this.rightImage = rightImage_;
        this.titleText = titleText_;
        this.subtitleText = subtitleText_;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Only the three-argument form exists, so callers always choose the parent and the attach
     * flag. Passing true with a null parent fails at addView.
     */
    public static DualButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.dual_button_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Title and subtitle are looked up by dualButton-prefixed ids, not by the card ids that other
     * bindings use for fields with the same names.
     */
    public static DualButtonBinding bind(View rootView) {
        int id = ResourceIds.leftImage;
        ImageView leftImage_ = ViewBindings.findChildViewById(rootView, id);
        if (leftImage_ != null) {
            id = ResourceIds.primaryButton;
            Button primaryButton_ = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton_ != null) {
                id = ResourceIds.secondaryButton;
                Button secondaryButton_ = ViewBindings.findChildViewById(rootView, id);
                if (secondaryButton_ != null) {
                    id = ResourceIds.rightImage;
                    ImageView rightImage_ = ViewBindings.findChildViewById(rootView, id);
                    if (rightImage_ != null) {
                        id = ResourceIds.dualButtonTitleText;
                        TextView titleText_ = ViewBindings.findChildViewById(rootView, id);
                        if (titleText_ != null) {
                            id = ResourceIds.dualButtonSubtitleText;
                            TextView subtitleText_ = ViewBindings.findChildViewById(rootView, id);
                            if (subtitleText_ != null) {
                                // Reached only when all six children are non-null. The root itself
                                // must be a ConstraintLayout for the cast to succeed.
                                return new DualButtonBinding((ConstraintLayout) rootView, leftImage_, primaryButton_, secondaryButton_, rightImage_, titleText_, subtitleText_);
                            }
                        }
                    }
                }
            }
        }
        // For example, a layout that lacks only rightImage gets past both buttons and fails here
        // with rightImage's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Gives typed access to the seven named children of the control panel layout: left and right
 * groups of image, label and button, plus a center image. inflate creates the tree from
 * LayoutIds2.control_panel and passes its root to bind. bind either returns a binding with every
 * field filled or throws, naming the first absent child.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ControlPanelBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ImageView leftImage;

    public final TextView leftLabel;

    public final Button leftButton;

    public final Button rightButton;

    public final TextView rightLabel;

    public final ImageView rightImage;

    public final ImageView centerImage;

    /**
     * The same-typed parameters (three ImageView, two TextView, two Button) are matched only by
     * position, so the argument order in bind's constructor call must follow this signature.
     */
    private ControlPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leftImage,
            @NonNull TextView leftLabel, @NonNull Button leftButton, @NonNull Button rightButton,
            @NonNull TextView rightLabel, @NonNull ImageView rightImage,
            @NonNull ImageView centerImage) {
        this.rootView = rootView;
        this.leftImage = leftImage;
        this.leftLabel = leftLabel;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.rightLabel = rightLabel;
        this.rightImage = rightImage;
        this.centerImage = centerImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attach, so the returned root has no parent and gets no layout
        // params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the panel root as the return value; when
        // attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(LayoutIds2.control_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ControlPanelBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // Lookups run left side first, then right, then center. The first null breaks out with id
        // naming that child, so with leftButton present but rightButton absent, the message names
        // the resource behind ResourceIds.control_right_button.
        missingId: {
            id = ResourceIds.control_left_image;
            ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
            if (leftImage == null) {
                break missingId;
            }

            id = ResourceIds.control_left_label;
            TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
            if (leftLabel == null) {
                break missingId;
            }

            id = ResourceIds.control_left_button;
            Button leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }

            id = ResourceIds.control_right_button;
            Button rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) {
                break missingId;
            }

            id = ResourceIds.control_right_label;
            TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
            if (rightLabel == null) {
                break missingId;
            }

            id = ResourceIds.control_right_image;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = ResourceIds.control_center_image;
            ImageView centerImage = ViewBindings.findChildViewById(rootView, id);
            if (centerImage == null) {
                break missingId;
            }

            // The root cast throws ClassCastException for a root of any other type, and it is
            // reached only after all seven lookups have passed.
            return new ControlPanelBinding((ConstraintLayout) rootView, leftImage, leftLabel, leftButton,
                    rightButton, rightLabel, rightImage, centerImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

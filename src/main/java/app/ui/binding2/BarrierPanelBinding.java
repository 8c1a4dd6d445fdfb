/*
 * Wraps an already inflated panel whose root is a ConstraintLayout, resolving a Barrier, a button,
 * two images and two text views by resource id. There is no inflate method here, so callers pass
 * an existing view to bind. bind either returns the filled holder or throws a NullPointerException
 * naming the first missing id.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class BarrierPanelBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * The barrier is looked up like any child view, so a layout that drops it fails bind just as a
     * missing button would.
     */
    public final Barrier contentBarrier;

    public final TextView subtitleText;

    public final Button actionButton;

    public final ImageView rightImage;

    public final ImageView leftImage;

    public final TextView titleText;

    private BarrierPanelBinding(ConstraintLayout rootView, Barrier contentBarrier,
                                TextView subtitleText, Button actionButton, ImageView rightImage,
                                ImageView leftImage, TextView titleText) {
        this.rootView = rootView;
        this.contentBarrier = contentBarrier;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.rightImage = rightImage;
        this.leftImage = leftImage;
        this.titleText = titleText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in a different order from the fields: barrier, button, right image, left image,
     * subtitle, title. That order decides which id the error names; with the subtitle and the
     * title both gone, the subtitle is reported.
     */
    public static BarrierPanelBinding bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        missingId: {
            id = ResourceIds.contentBarrier;
            Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
            if (contentBarrier == null) {
                break missingId;
            }

            id = ResourceIds.barrierPanelButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.barrierPanelRightImage;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = ResourceIds.barrierPanelLeftImage;
            ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
            if (leftImage == null) {
                break missingId;
            }

            id = ResourceIds.barrierPanelSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.barrierPanelTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only when all six views exist; the root must also be a ConstraintLayout or
            // this cast throws.
            return new BarrierPanelBinding((ConstraintLayout) rootView, contentBarrier, subtitleText,
                    actionButton, rightImage, leftImage, titleText);
        }
        // Runs only after a break, with id left at the failed lookup, so the message names that
        // resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

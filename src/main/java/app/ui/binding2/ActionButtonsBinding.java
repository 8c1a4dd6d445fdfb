/*
 * Holds typed references to the views of one layout with a ConstraintLayout root, so callers need
 * no casts or repeated searches. The static bind method finds each required child by id in a fixed
 * order. It either returns a filled binding or throws on the first id it cannot find, and getRoot
 * returns the view that was passed to bind. There is no inflate method, so the caller must already
 * have the view tree.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActionButtonsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Button primaryButton;

    public final Button secondaryButton;

    /**
     * This is the root view itself: bind casts rootView instead of searching for a child, so this
     * field and getRoot refer to one object.
     */
    public final ConstraintLayout contentLayout;

    public final AppCompatImageView iconImage;

    public final TextView subtitleText;

    public final TextView titleText;

    private ActionButtonsBinding(ConstraintLayout rootView, Button primaryButton,
            Button secondaryButton, AppCompatImageView iconImage, ConstraintLayout contentLayout,
            TextView titleText, TextView subtitleText) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in this order: primary button, secondary button, icon, title, subtitle. If the
     * icon is missing, id still holds ResourceIds.actionIconImage when the block is left, so the
     * error names that id and the title and subtitle are never searched.
     */
    public static ActionButtonsBinding bind(View rootView) {
        // A missing view leaves the block with its id for the error below.
        int id;
        missingId: {
            id = ResourceIds.actionPrimaryButton;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ResourceIds.actionSecondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ResourceIds.actionIconImage;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // This is not a lookup and cannot return null, so it leaves id alone. A root that is
            // not a ConstraintLayout fails here with ClassCastException before the title is
            // searched.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ResourceIds.actionTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.actionSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new ActionButtonsBinding((ConstraintLayout) rootView, primaryButton,
                    secondaryButton, iconImage, contentLayout, titleText, subtitleText);
        }
        // Turns the numeric id into its resource name so the exception message shows a readable
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a ConstraintLayout panel of two ToggleButtons, a submit button, an icon and four text
 * views, one of them an AppCompatTextView. inflate creates the layout and hands it to bind. bind
 * resolves the eight children in a fixed order and returns the holder only when every one exists.
 * Otherwise it throws a NullPointerException with the first missing id's resource name.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public final class ToggleControlsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView titleText;

    public final ImageView iconImage;

    public final TextView bodyText;

    public final Button submitButton;

    /**
     * Looked up under the shared footerText id that ScrollDetailBinding3 reads into its dateText.
     */
    public final TextView footerText;

    /**
     * Declared as AppCompatTextView, so the view under its id must be that class or bind throws
     * ClassCastException at the assignment.
     */
    public final AppCompatTextView captionText;

    public final ToggleButton firstToggle;

    public final ToggleButton secondToggle;

    /**
     * Four parameters are TextView and two are ToggleButton, so positional mistakes compile; bind
     * passes them in exactly this order.
     */
    private ToggleControlsBinding(ConstraintLayout rootView, TextView titleText, ImageView iconImage,
                                  TextView bodyText, Button submitButton, TextView footerText,
                                  AppCompatTextView captionText, ToggleButton firstToggle,
                                  ToggleButton secondToggle) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.bodyText = bodyText;
        this.submitButton = submitButton;
        this.footerText = footerText;
        this.captionText = captionText;
        this.firstToggle = firstToggle;
        this.secondToggle = secondToggle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent shapes the root's layout parameters during inflation. It receives the root via
     * addView only when attachToParent is true, and must then be non-null.
     */
    public static ToggleControlsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.toggleControls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToggleControlsBinding bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // The text, icon and submit views come first and the two toggles last. With the caption
        // and the first toggle both missing, the caption id is named.
        missingId: {
            id = ResourceIds.toggleTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.toggleIconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.toggleBodyText;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = ResourceIds.toggleSubmitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = ResourceIds.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.toggleCaptionText;
            AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            // Each toggle is resolved by its own id, so both must be present for bind to succeed.
            id = ResourceIds.firstToggle;
            ToggleButton firstToggle = ViewBindings.findChildViewById(rootView, id);
            if (firstToggle == null) {
                break missingId;
            }

            id = ResourceIds.secondToggle;
            ToggleButton secondToggle = ViewBindings.findChildViewById(rootView, id);
            if (secondToggle == null) {
                break missingId;
            }

            // The root cast runs only after all eight lookups pass, so a missing child is always
            // reported before a wrong root type.
            return new ToggleControlsBinding((ConstraintLayout) rootView, titleText, iconImage,
                    bodyText, submitButton, footerText, captionText, firstToggle, secondToggle);
        }
        // Only a break reaches here, and id then names the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

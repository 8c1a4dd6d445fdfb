/*
 * Holds direct references to the eight named children of the button panel layout, so callers reach
 * them without repeated id searches. Either inflate builds the view tree from
 * LayoutIds2.button_panel and hands its root to bind, or a caller passes an existing root straight
 * to bind. bind looks up each child id below that root and constructs an instance only after every
 * lookup has returned a view. Otherwise it throws before any object exists, so a live instance has
 * every field set.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ButtonPanelBinding2 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Button actionButton;

    public final ImageView logoImage;

    public final Button primaryButton;

    public final TextView messageText;

    public final Button tertiaryButton;

    public final RelativeLayout footerLayout;

    public final RelativeLayout headerLayout;

    public final Button secondaryButton;

    /**
     * Private, so bind is the only way to build one. Arguments are matched by position, and four
     * of them are Button, so swapping two in the bind call would compile and silently attach the
     * wrong button to a field.
     */
    private ButtonPanelBinding2(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
            @NonNull ImageView logoImage, @NonNull Button primaryButton,
            @NonNull TextView messageText, @NonNull Button tertiaryButton,
            @NonNull RelativeLayout footerLayout, @NonNull RelativeLayout headerLayout,
            @NonNull Button secondaryButton) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.logoImage = logoImage;
        this.primaryButton = primaryButton;
        this.messageText = messageText;
        this.tertiaryButton = tertiaryButton;
        this.footerLayout = footerLayout;
        this.headerLayout = headerLayout;
        this.secondaryButton = secondaryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is always passed as false here so that inflate returns the inflated panel
        // root rather than parent; parent, if given, only supplies layout params. The add is done
        // separately below, so bind still receives the panel root.
        View root = inflater.inflate(LayoutIds2.button_panel, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonPanelBinding2 bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // A break out of this labeled block skips the return and lands on the error path with id
        // still holding the id whose lookup failed. For example, if the header and the primary
        // button are found but the secondary button is not, id equals
        // ResourceIds.panel_secondary_button when the block exits.
        missingId: {
            id = ResourceIds.panel_header_layout;
            // findChildViewById searches the children of rootView, not rootView itself, and
            // returns null when nothing matches, which is what each null check tests.
            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = ResourceIds.panel_primary_button;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ResourceIds.panel_secondary_button;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ResourceIds.panel_tertiary_button;
            Button tertiaryButton = ViewBindings.findChildViewById(rootView, id);
            if (tertiaryButton == null) {
                break missingId;
            }

            id = ResourceIds.panel_logo_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = ResourceIds.panel_action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.panel_message_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = ResourceIds.panel_footer_layout;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            return new ButtonPanelBinding2((ConstraintLayout) rootView, actionButton, logoImage,
                    primaryButton, messageText, tertiaryButton, footerLayout, headerLayout,
                    secondaryButton);
        }
        // getResourceName turns the numeric id into a package:type/entry string for the message.
        // It throws Resources.NotFoundException for an id these resources do not define.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

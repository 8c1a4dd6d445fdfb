/*
 * Holds typed references to the six child views of the avatar panel layout, whose root is a
 * ConstraintLayout. inflate builds that layout and hands its root to bind. bind looks up each
 * child by resource id in a fixed order, then either builds the immutable holder or throws, naming
 * the first id it could not find. The constructor is private, so bind is the only way to get an
 * instance.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.facebook.drawee.view.SimpleDraweeView;

public final class AvatarPanelBinding implements ViewBinding {
    /**
     * Root of the layout, kept as a ConstraintLayout because bind casts the root view to that type
     * before construction.
     */
    private final ConstraintLayout rootView;

    public final Button firstButton;

    public final Button secondButton;

    public final ImageView thumbImage;

    public final SimpleDraweeView avatarImage;

    public final TextView nameText;

    public final TextView detailText;

    private AvatarPanelBinding(ConstraintLayout rootView, Button firstButton, Button secondButton,
                               ImageView thumbImage, SimpleDraweeView avatarImage, TextView nameText,
                               TextView detailText) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thumbImage = thumbImage;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.detailText = detailText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater is told not to attach, so parent only supplies layout parameters. The root is
     * added by hand when attachToParent is true, and that case needs a non-null parent.
     */
    public static AvatarPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.avatarPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AvatarPanelBinding bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // Every failed lookup breaks to the throw after this block, while success returns inside
        // it. If both the thumb image and the name text are absent, the thumb image id is reported
        // because it is checked first.
        missingId: {
            id = ResourceIds.avatarFirstButton;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = ResourceIds.avatarActionButton;
            Button secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = ResourceIds.avatarThumbImage;
            ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbImage == null) {
                break missingId;
            }

            id = ResourceIds.avatarImage;
            SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = ResourceIds.avatarNameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ResourceIds.avatarDetailText;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            // This cast runs after all six lookups pass, so a root of another type fails with
            // ClassCastException rather than a missing-view error.
            return new AvatarPanelBinding((ConstraintLayout) rootView, firstButton, secondButton,
                    thumbImage, avatarImage, nameText, detailText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

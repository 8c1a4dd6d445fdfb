/*
 * Binds a profile row whose ConstraintLayout root holds a button, two images and two text views.
 * They are looked up under the same resource ids the avatar panel uses, except its first button.
 * inflate builds the layout, and bind either fills the holder or throws a NullPointerException
 * naming the first id not found.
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

public final class ProfileItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Found under the avatarActionButton id, which AvatarPanelBinding stores as secondButton.
     */
    public final Button actionButton;

    public final ImageView photoImage;

    public final SimpleDraweeView avatarImage;

    public final TextView titleText;

    public final TextView subtitleText;

    private ProfileItemBinding(ConstraintLayout rootView, Button actionButton, ImageView photoImage,
                               SimpleDraweeView avatarImage, TextView titleText,
                               TextView subtitleText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.photoImage = photoImage;
        this.avatarImage = avatarImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true the root is added to parent by hand, so parent must be non-null.
     * Otherwise parent only informs the inflater's layout parameters.
     */
    public static ProfileItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.profileItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProfileItemBinding bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // The order is button, thumb image, avatar image, name text, detail text. With the button
        // and the detail text both missing, only the button id appears in the message.
        missingId: {
            id = ResourceIds.avatarActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.avatarThumbImage;
            ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
            if (photoImage == null) {
                break missingId;
            }

            id = ResourceIds.avatarImage;
            SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = ResourceIds.avatarNameText;
            // The name and detail ids fill titleText and subtitleText here, so code moving between
            // this binding and the avatar panel must map the fields by id, not by name.
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.avatarDetailText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // Built only when all five lookups succeed; the root must be a ConstraintLayout for
            // the cast.
            return new ProfileItemBinding((ConstraintLayout) rootView, actionButton, photoImage,
                    avatarImage, titleText, subtitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the views of a card layout to typed fields: three views may be absent and the rest are
 * required. bind sets id before each required lookup so a failure can report it. It builds the
 * binding only when every required view was found. The fields for the optional views may be null,
 * and callers must check them before use.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AvatarCardBinding2 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final SimpleDraweeView avatarImage;

    /**
     * Null when the layout has no view with this id, because bind does not require it.
     */
    public final ConstraintLayout actionLayout;

    public final Button actionButton;

    /**
     * Null when the layout has no view with this id, because bind does not require it.
     */
    public final TextView dateText;

    public final ImageView badgeImage;

    public final View divider;

    /**
     * Null when the layout has no view with this id, because bind does not require it.
     */
    public final TextView nameText;

    public final TextView timeText;

    public final TextView detailText;

    public final ImageView statusImage;

    private AvatarCardBinding2(ConstraintLayout rootView, TextView nameText, TextView detailText,
            View divider, SimpleDraweeView avatarImage, ImageView badgeImage, TextView timeText,
            TextView dateText, ConstraintLayout actionLayout, Button actionButton,
            ImageView statusImage) {
        this.rootView = rootView;
        this.nameText = nameText;
        this.detailText = detailText;
        this.divider = divider;
        this.avatarImage = avatarImage;
        this.badgeImage = badgeImage;
        this.timeText = timeText;
        this.dateText = dateText;
        this.actionLayout = actionLayout;
        this.actionButton = actionButton;
        this.statusImage = statusImage;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static AvatarCardBinding2 bind(View rootView) {
        // A missing required view leaves the block with its id for the error below.
        int id;
        missingId: {
            // Optional view; may be null.
            TextView nameText = ViewBindings.findChildViewById(rootView, ResourceIds.avatarNameText);

            // id is first assigned here. The nameText lookup above never writes it, because an
            // absent name never leads to the error path.
            id = ResourceIds.avatarDetailText;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ResourceIds.avatarDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ResourceIds.avatarImage;
            SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = ResourceIds.avatarBadgeImage;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = ResourceIds.avatarTimeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // Optional views; may be null.
            TextView dateText = ViewBindings.findChildViewById(rootView, ResourceIds.avatarDateText);
            // Neither this lookup nor the dateText lookup above sets id, so an absent date or
            // action layout gives a null field rather than an exception.
            ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView,
                    ResourceIds.avatarActionLayout);

            // Required even though it comes after the optional views. If it is missing, id holds
            // ResourceIds.avatarActionButton and the message names it, whether or not the date and
            // action layout were found.
            id = ResourceIds.avatarActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.avatarStatusImage;
            ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
            if (statusImage == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root. The three optional fields are passed on as
            // found, possibly null.
            return new AvatarCardBinding2((ConstraintLayout) rootView, nameText, detailText,
                    divider, avatarImage, badgeImage, timeText, dateText, actionLayout, actionButton,
                    statusImage);
        }
        // Reached only through a break, so id holds the id of the first required view whose lookup
        // returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

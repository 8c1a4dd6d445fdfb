/*
 * Binds a progress card whose root is a CardView, exposing a save button, status, title and
 * subtitle text, an icon, a Material circular progress indicator and a ConstraintLayout Group.
 * inflate creates the card and passes it to bind. bind resolves the seven children in order, then
 * either builds the holder or throws a NullPointerException naming the first missing id. cardView,
 * unlike the other children, is not looked up: it is the root itself.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ProgressCardBinding implements ViewBinding {
    private final CardView rootView;

    /**
     * Refers to the same CardView object as rootView; both are set from one cast in bind.
     */
    public final CardView cardView;

    public final Button saveButton;

    /**
     * Group is a ConstraintLayout helper, but it is still a view with an id, so bind fails if the
     * layout omits it.
     */
    public final Group contentGroup;

    public final TextView statusText;

    public final CircularProgressIndicator progressIndicator;

    public final ImageView iconImage;

    public final TextView titleText;

    public final TextView subtitleText;

    private ProgressCardBinding(CardView rootView, CardView cardView, Button saveButton,
                                Group contentGroup, TextView statusText,
                                CircularProgressIndicator progressIndicator, ImageView iconImage,
                                TextView titleText, TextView subtitleText) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.saveButton = saveButton;
        this.contentGroup = contentGroup;
        this.statusText = statusText;
        this.progressIndicator = progressIndicator;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    /**
     * attachToParent true adds the card to parent by hand and needs a non-null parent. False
     * leaves the card detached, with parent only shaping layout parameters.
     */
    public static ProgressCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.progressCard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProgressCardBinding bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // Checked from the save button to the content group. If the indicator and the group are
        // both missing, the indicator id is reported.
        missingId: {
            id = ResourceIds.progressSaveButton;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = ResourceIds.progressStatusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = ResourceIds.progressTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.progressIconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.progressSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.progressIndicator;
            CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = ResourceIds.progressContentGroup;
            Group contentGroup = ViewBindings.findChildViewById(rootView, id);
            if (contentGroup == null) {
                break missingId;
            }

            // The root is cast once and passed for both rootView and cardView. A root that is not
            // a CardView throws ClassCastException here, after every child was found.
            CardView cardView = (CardView) rootView;
            return new ProgressCardBinding(cardView, cardView, saveButton, contentGroup,
                    statusText, progressIndicator, iconImage, titleText, subtitleText);
        }
        // Reached only through a break, so id names the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

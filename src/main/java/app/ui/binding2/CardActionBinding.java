/*
 * Binds an already inflated card layout to typed references for its button, icon, content layout,
 * title and subtitle. The caller passes the card's root view to bind. bind looks up each child by
 * resource id in a fixed order. It returns a binding that holds all five children plus the root,
 * or it throws naming the first id it could not find. There is no inflate method, so the layout
 * must be inflated elsewhere.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardActionBinding implements ViewBinding {
    public final Button actionButton;
    public final ConstraintLayout contentLayout;
    public final ImageView iconImage;
    public final TextView subtitleText;
    public final TextView titleText;
    private final CardView root;

    /**
     * Private, so instances come only from bind, which passes only child references it has already
     * checked against null.
     */
    private CardActionBinding(CardView root_, Button actionButton_, ImageView iconImage_, ConstraintLayout contentLayout_, TextView titleText_, TextView subtitleText_) {
        this.root = root_;
        this.actionButton = actionButton_;
        this.iconImage = iconImage_;
        this.contentLayout = contentLayout_;
        this.titleText = titleText_;
        this.subtitleText = subtitleText_;
    }

    public CardView getRoot() {
        return this.root;
    }

    /**
     * Each step reassigns id before searching, so on failure id still holds the missing view's id.
     * For example, if the icon is found but contentLayout is not, the message names contentLayout
     * and the title and subtitle are never searched.
     */
    public static CardActionBinding bind(View rootView) {
        int id = ResourceIds.actionButton;
        Button actionButton_ = ViewBindings.findChildViewById(rootView, id);
        if (actionButton_ != null) {
            id = ResourceIds.cardIconImage;
            ImageView iconImage_ = ViewBindings.findChildViewById(rootView, id);
            if (iconImage_ != null) {
                id = ResourceIds.contentLayout;
                ConstraintLayout contentLayout_ = ViewBindings.findChildViewById(rootView, id);
                if (contentLayout_ != null) {
                    id = ResourceIds.cardTitleText;
                    TextView titleText_ = ViewBindings.findChildViewById(rootView, id);
                    if (titleText_ != null) {
                        id = ResourceIds.cardSubtitleText;
                        TextView subtitleText_ = ViewBindings.findChildViewById(rootView, id);
                        if (subtitleText_ != null) {
                            // The cast to CardView happens only after all five children are found,
                            // so a root of another type fails here with ClassCastException.
                            return new CardActionBinding((CardView) rootView, actionButton_, iconImage_, contentLayout_, titleText_, subtitleText_);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

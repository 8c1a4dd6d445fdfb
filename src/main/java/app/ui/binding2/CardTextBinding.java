/*
 * Wraps a card whose root is a CardView and holds typed references to its title and subtitle text
 * views. bind looks up the title, then the subtitle, and throws naming whichever one was missing
 * first.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardTextBinding implements ViewBinding {
    public final TextView subtitleText;
    public final TextView titleText;
    private final CardView root;

    private CardTextBinding(CardView root_, TextView titleText_, TextView subtitleText_) {
        this.root = root_;
        this.titleText = titleText_;
        this.subtitleText = subtitleText_;
    }

    public CardView getRoot() {
        return this.root;
    }

    /**
     * If the title is missing, id still equals cardTitleText and the subtitle is never searched.
     * If only the subtitle is missing, the message names cardSubtitleText.
     */
    public static CardTextBinding bind(View rootView) {
        int id = ResourceIds.cardTitleText;
        TextView titleText_ = ViewBindings.findChildViewById(rootView, id);
        if (titleText_ != null) {
            id = ResourceIds.cardSubtitleText;
            TextView subtitleText_ = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText_ != null) {
                return new CardTextBinding((CardView) rootView, titleText_, subtitleText_);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Binds the detail screen, a NestedScrollView whose thirteen children include text views, images,
 * a card, a divider and a fragment container. inflate creates the layout and defers to bind. bind
 * resolves the children in a fixed order that differs from the field order, then either builds the
 * holder or throws a NullPointerException naming the first missing id. The holder exposes the
 * children as public final fields and the root through getRoot.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public final class DetailScreenBinding2 implements ViewBinding {
    /**
     * Typed as NestedScrollView because bind casts the root to it, and getRoot returns this type
     * rather than a plain View.
     */
    private final NestedScrollView rootView;

    public final TextView summaryText;

    /**
     * Found like the other children, so bind fails if the layout lacks the container; which
     * fragment it hosts is left to callers.
     */
    public final FragmentContainerView fragmentContainer;

    /**
     * The AppCompat fields are declared with their AppCompat types, so the view under that id must
     * be of that class or the assignment in bind throws ClassCastException.
     */
    public final AppCompatTextView badgeText;

    public final TextView noteText;

    public final TextView timeText;

    public final ImageView headerImage;

    public final View dividerView;

    public final TextView dateText;

    public final AppCompatImageView badgeImage;

    public final CardView cardView;

    public final TextView nameText;

    public final TextView valueText;

    public final TextView statusText;

    /**
     * Nine parameters share the TextView type, so passing them in the wrong position still
     * compiles. bind is the only caller, and its argument list must keep the same order as this
     * signature.
     */
    private DetailScreenBinding2(NestedScrollView rootView, TextView summaryText,
                                 FragmentContainerView fragmentContainer,
                                 AppCompatTextView badgeText, TextView noteText, TextView timeText,
                                 ImageView headerImage, View dividerView, TextView dateText,
                                 AppCompatImageView badgeImage, CardView cardView, TextView nameText,
                                 TextView valueText, TextView statusText) {
        this.rootView = rootView;
        this.summaryText = summaryText;
        this.fragmentContainer = fragmentContainer;
        this.badgeText = badgeText;
        this.noteText = noteText;
        this.timeText = timeText;
        this.headerImage = headerImage;
        this.dividerView = dividerView;
        this.dateText = dateText;
        this.badgeImage = badgeImage;
        this.cardView = cardView;
        this.nameText = nameText;
        this.valueText = valueText;
        this.statusText = statusText;
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * parent is handed to the inflater with attach set to false, so it only shapes the root's
     * layout parameters. Attaching happens through addView and needs a non-null parent.
     */
    public static DetailScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.detailScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DetailScreenBinding2 bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // Lookups start with the header image and end with the badge text. If both the card and
        // the divider are missing, the card id is reported, since it is checked before the
        // divider.
        missingId: {
            id = ResourceIds.detailHeaderImage;
            ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
            if (headerImage == null) {
                break missingId;
            }

            id = ResourceIds.detailFragmentContainer;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = ResourceIds.detailSummaryText;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = ResourceIds.detailCard;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = ResourceIds.detailNoteText;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = ResourceIds.detailTimeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = ResourceIds.detailDateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = ResourceIds.detailNameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ResourceIds.detailValueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ResourceIds.detailStatusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = ResourceIds.detailDivider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = ResourceIds.detailBadgeImage;
            // findChildViewById returns the found view cast to the variable's type, so a plain
            // ImageView under this id throws ClassCastException here instead of reaching the
            // missing-view path.
            AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = ResourceIds.detailBadgeText;
            AppCompatTextView badgeText = ViewBindings.findChildViewById(rootView, id);
            if (badgeText == null) {
                break missingId;
            }

            // Constructed only after all thirteen views are found. The root cast comes last, so a
            // wrong root type shows up only when every child exists.
            return new DetailScreenBinding2((NestedScrollView) rootView, summaryText,
                    fragmentContainer, badgeText, noteText, timeText, headerImage, dividerView,
                    dateText, badgeImage, cardView, nameText, valueText, statusText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

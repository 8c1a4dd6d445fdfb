/*
 * Binds a card-item layout rooted at a ConstraintLayout. inflate builds the view tree from
 * StringIds2.cardItem and passes it to bind, which resolves six children by id into final fields.
 * Lookups run in a fixed order and stop at the first absent view, which is reported through an
 * exception carrying its resource name. Once built, the holder never changes, and callers read its
 * public fields directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.attrs.StringIds2;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class CardItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView txvTitle;

    @NonNull
    public final TextView txvSub;

    @NonNull
    public final CardView card;

    @NonNull
    public final View line;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final TextView txvCount;

    private CardItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView txvTitle,
            @NonNull TextView txvSub, @NonNull CardView card, @NonNull View line,
            @NonNull LinearLayout infoLayout, @NonNull TextView txvCount) {
        this.rootView = rootView;
        this.txvTitle = txvTitle;
        this.txvSub = txvSub;
        this.card = card;
        this.line = line;
        this.infoLayout = infoLayout;
        this.txvCount = txvCount;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so that layout parameters are generated from it. Attaching is
        // done separately below, so the inflater returns the new root itself rather than the
        // parent, which bind needs in order to cast it.
        View root = inflater.inflate(StringIds2.cardItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding the freshly inflated root means a layout lacking any required id fails here, at
        // inflation time, rather than later on first use.
        return bind(root);
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // Breaking out leaves id at the lookup that returned null. For example, if the card is
        // absent, id is ViewIds.card and the three views after it are never searched.
        missingId: {
            id = ViewIds.txvTitle;
            TextView txvTitle = rootView.findViewById(id);
            if (txvTitle == null) {
                break missingId;
            }

            id = ViewIds.txvSub;
            TextView txvSub = rootView.findViewById(id);
            if (txvSub == null) {
                break missingId;
            }

            id = ViewIds.card;
            CardView card = rootView.findViewById(id);
            if (card == null) {
                break missingId;
            }

            id = ViewIds.line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }

            id = ViewIds.infoLayout;
            LinearLayout infoLayout = rootView.findViewById(id);
            if (infoLayout == null) {
                break missingId;
            }

            id = ViewIds.txvCount;
            TextView txvCount = rootView.findViewById(id);
            if (txvCount == null) {
                break missingId;
            }

            // The root cast comes last, so a root of the wrong type yields ClassCastException only
            // after every child was found.
            return new CardItemBinding((ConstraintLayout) rootView, txvTitle, txvSub, card, line, infoLayout,
                    txvCount);
        }
        // getResourceName turns the numeric id into its package:type/entry name, which is what
        // appears in the message.
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

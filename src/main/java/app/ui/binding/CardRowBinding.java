/*
 * Wraps a row rooted at a LinearLayout that holds a question card and two text views. bind is the
 * only factory here; there is no inflate, so callers pass a view tree they already have. bind
 * either returns a holder whose fields are all non-null or throws naming the first id it could not
 * find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class CardRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView cardQuestion;

    @NonNull
    public final TextView txvQuestion;

    @NonNull
    public final TextView txvDetail;

    private CardRowBinding(@NonNull LinearLayout rootView, @NonNull CardView cardQuestion,
            @NonNull TextView txvQuestion, @NonNull TextView txvDetail) {
        this.rootView = rootView;
        this.cardQuestion = cardQuestion;
        this.txvQuestion = txvQuestion;
        this.txvDetail = txvDetail;
    }

    @NonNull
    public static CardRowBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // Each break leaves id at the failed lookup. For example, with the card present but the
        // question text absent, the message names ViewIds.txvQuestion.
        missingId: {
            id = ViewIds.cardQuestion;
            CardView cardQuestion = rootView.findViewById(id);
            if (cardQuestion == null) {
                break missingId;
            }

            id = ViewIds.txvQuestion;
            TextView txvQuestion = rootView.findViewById(id);
            if (txvQuestion == null) {
                break missingId;
            }

            id = ViewIds.txvDetail;
            TextView txvDetail = rootView.findViewById(id);
            if (txvDetail == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException once all
            // three children have been found.
            return new CardRowBinding((LinearLayout) rootView, cardQuestion, txvQuestion, txvDetail);
        }
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}

/*
 * Holds typed references to a panel with a title text, a subtitle text and a button, found by id
 * under a root view the caller already has; there is no inflate here. The static bind method
 * checks the three children in a fixed order. It either builds an immutable holder or throws with
 * the resource name of the first child it could not find. getRoot hands back the same root object
 * that was passed in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class ButtonPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView txvTitle;

    @NonNull
    public final TextView txvSub;

    @NonNull
    public final Button btn;

    /**
     * Always the same object as the root view, because bind passes the root, cast to
     * ConstraintLayout, for both arguments.
     */
    @NonNull
    public final ConstraintLayout groupTop;

    private ButtonPanelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView txvTitle,
            @NonNull TextView txvSub, @NonNull Button btn, @NonNull ConstraintLayout groupTop) {
        this.rootView = rootView;
        this.txvTitle = txvTitle;
        this.txvSub = txvSub;
        this.btn = btn;
        this.groupTop = groupTop;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonPanelBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // A break out of this labeled block skips the return and leaves id at the last value
        // tried, so the message below names exactly the view that was absent. For example, a
        // missing button leaves id equal to ViewIds.btnPanel.
        missingId: {
            id = ViewIds.txvPanelTitle;
            TextView txvTitle = rootView.findViewById(id);
            if (txvTitle == null) {
                break missingId;
            }

            id = ViewIds.txvPanelSub;
            TextView txvSub = rootView.findViewById(id);
            if (txvSub == null) {
                break missingId;
            }

            id = ViewIds.btnPanel;
            Button btn = rootView.findViewById(id);
            if (btn == null) {
                break missingId;
            }

            // The root layout itself serves as the top group.
            ConstraintLayout groupTop = (ConstraintLayout) rootView;

            // The root is cast only after all three lookups succeed, so a root that is not a
            // ConstraintLayout raises ClassCastException rather than the missing-view error.
            return new ButtonPanelBinding((ConstraintLayout) rootView, txvTitle, txvSub, btn, groupTop);
        }
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps a ConstraintLayout root and its two Button children so callers reach them as typed fields
 * instead of repeated lookups. The static bind method does each lookup once, and the private
 * constructor only stores what bind found, so every instance holds non-null views from a single
 * root.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonPairBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final Button secondaryButton;

    /**
     * Reached only from bind, after both lookups have succeeded; it stores the references without
     * checking them again.
     */
    private ButtonPairBinding(@NonNull ConstraintLayout rootView, @NonNull Button primaryButton,
            @NonNull Button secondaryButton) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonPairBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its resource name.
        int id;
        // Each step writes its ID into id before searching, so a break leaves id naming exactly
        // the view that was absent; the return is the only normal way out of the block.
        missingId: {
            id = R.id.btn_pair_primary;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.btn_pair_secondary;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            return new ButtonPairBinding((ConstraintLayout) rootView, primaryButton,
                    secondaryButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a list screen made of two text views, a RecyclerView and an included header panel that
 * gets its own ButtonPairBinding. inflate inflates detached, attaches only when asked, and then
 * calls bind. bind checks the primary text, secondary text, list and header in that order and
 * throws NullPointerException naming the first missing id. ButtonPairBinding.bind runs last and
 * may throw instead with an id from its own layout.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ListScreenBinding implements ViewBinding {
    /**
     * The root passed to bind, cast to ConstraintLayout; a different root type fails with
     * ClassCastException once all lookups succeed.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Built from the view found under listHeaderPanel, so its own children have already been
     * checked by ButtonPairBinding.bind when this object exists.
     */
    @NonNull
    public final ButtonPairBinding headerPanel;

    @NonNull
    public final TextView textPrimary;

    @NonNull
    public final TextView textSecondary;

    private ListScreenBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView recyclerView, @NonNull ButtonPairBinding headerPanel,
            @NonNull TextView textPrimary, @NonNull TextView textSecondary) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.headerPanel = headerPanel;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attach, so the caller must add getRoot to a container and
     * the root gets no parent-derived layout parameters.
     */
    @NonNull
    public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only while attachToParent is false; otherwise addView is called on null
     * and throws NullPointerException.
     */
    @NonNull
    public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.listScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListScreenBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.listPrimaryText;
            TextView textPrimary = ViewBindings.findChildViewById(rootView, id);
            if (textPrimary == null) {
                break missingId;
            }

            id = ResourceIds.listSecondaryText;
            TextView textSecondary = ViewBindings.findChildViewById(rootView, id);
            if (textSecondary == null) {
                break missingId;
            }

            id = ResourceIds.listRecyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ResourceIds.listHeaderPanel;
            // The header is found as a plain View because its children are bound separately by
            // ButtonPairBinding.bind on the next line.
            View headerPanel = ViewBindings.findChildViewById(rootView, id);
            if (headerPanel == null) {
                break missingId;
            }
            ButtonPairBinding binding_headerPanel = ButtonPairBinding.bind(headerPanel);

            // Arguments follow field order, so recyclerView comes before the two text views even
            // though it was looked up after them.
            return new ListScreenBinding((ConstraintLayout) rootView, recyclerView,
                    binding_headerPanel, textPrimary, textSecondary);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

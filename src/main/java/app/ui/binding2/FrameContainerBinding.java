/*
 * Gives typed access to a ConstraintLayout root and the FrameLayout inside it, looked up under
 * frameContainerView. inflate always inflates detached, attaches only when the flag is set, and
 * then calls bind. bind has a single check, so any failure message names frameContainerView.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class FrameContainerBinding implements ViewBinding {
    /**
     * Stored as the cast root from bind; getRoot hands back this same instance.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout container;

    private FrameContainerBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and false, producing a detached root that has no layout
     * parameters taken from a parent.
     */
    @NonNull
    public static FrameContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null because addView is called on it without a
     * check.
     */
    @NonNull
    public static FrameContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.frameContainer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameContainerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.frameContainerView;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other root type throws
            // ClassCastException here rather than the missing-view NullPointerException.
            return new FrameContainerBinding((ConstraintLayout) rootView, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

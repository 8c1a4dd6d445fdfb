/*
 * Inflates or wraps the fragment-container layout and returns typed references to its root and its
 * single FragmentContainerView. Both inflate overloads end in bind. bind looks the container up by
 * id and throws with the resource name when it is absent, so a constructed binding always holds
 * non-null views.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class FragmentContainerBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    /**
     * Private, so an instance can only be obtained through bind, after the lookup has succeeded.
     */
    private FragmentContainerBinding2(@NonNull ConstraintLayout rootView,
            @NonNull FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContainerBinding2 inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the inflated root gets no parent layout params and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentContainerBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, so the parent only supplies layout params and the inflater
        // returns the layout root itself; attaching is done explicitly below.
        View root = inflater.inflate(LayoutIds2.fragmentContainer, parent, false);
        if (attachToParent) {
            // When attachToParent is true the parent must be non-null, otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentContainerBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.fragmentContainerView;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // The cast assumes the layout root is a ConstraintLayout; any other root type throws
            // ClassCastException.
            return new FragmentContainerBinding2((ConstraintLayout) rootView, fragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

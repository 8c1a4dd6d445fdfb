/*
 * Binds a ConstraintLayout whose only required child is a fragment container; bind finds it after
 * inflate creates the layout.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public final class FragmentHostBinding5 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final FragmentContainerView fragmentContainer;

    private FragmentHostBinding5(ConstraintLayout rootView,
                                 FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the addView branch is never reached and the root comes
     * back unattached.
     */
    public static FragmentHostBinding5 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent still matters when not attaching, since the inflater uses it for the root's layout
     * parameters.
     */
    public static FragmentHostBinding5 inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.fragmentHost, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentHostBinding5 bind(View rootView) {
        // With a single lookup there is no labeled block; a missing container throws straight
        // away, with its resource name in the message.
        int id;
        id = ResourceIds.hostFragmentContainer;
        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root cast happens after the container check, so a wrong root type shows only once
        // the container exists.
        return new FragmentHostBinding5((ConstraintLayout) rootView, fragmentContainer);
    }
}

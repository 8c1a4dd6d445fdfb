/*
 * Binds a layout made only of two included sections and exposes each one as a nested binding. The
 * header id gets a ProgressButtonsBinding and the footer id gets an IncludeHeaderBinding. Both
 * inflate overloads build the tree and pass the inflated root to bind. bind finds each container,
 * binds it, and fails by naming the first container id that is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TwoSectionBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * A nested binding; the header's own views are reached through this object.
     */
    public final ProgressButtonsBinding headerSection;

    /**
     * A nested binding of type IncludeHeaderBinding; the footer's views are reached through it.
     */
    public final IncludeHeaderBinding footerSection;

    private TwoSectionBinding(ConstraintLayout rootView, ProgressButtonsBinding headerSection,
            IncludeHeaderBinding footerSection) {
        this.rootView = rootView;
        this.headerSection = headerSection;
        this.footerSection = footerSection;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TwoSectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TwoSectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.two_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TwoSectionBinding bind(View rootView) {
        // A missing view leaves the block with its id for the error below.
        int id;
        // The header is resolved and bound before the footer is searched, so a missing header is
        // reported even if the footer is also absent.
        missingId: {
            id = ResourceIds.twoSectionHeader;
            View headerSection = ViewBindings.findChildViewById(rootView, id);
            if (headerSection == null) {
                break missingId;
            }
            // Anything ProgressButtonsBinding.bind throws leaves this method directly and is not
            // turned into the missing-id message below.
            ProgressButtonsBinding binding_headerSection = ProgressButtonsBinding.bind(headerSection);

            id = ResourceIds.twoSectionFooter;
            View footerSection = ViewBindings.findChildViewById(rootView, id);
            if (footerSection == null) {
                break missingId;
            }
            IncludeHeaderBinding binding_footerSection = IncludeHeaderBinding.bind(footerSection);

            // The cast needs a ConstraintLayout root and runs only after both nested binds have
            // succeeded.
            return new TwoSectionBinding((ConstraintLayout) rootView, binding_headerSection, binding_footerSection);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

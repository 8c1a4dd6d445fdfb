/*
 * Wraps a ConstraintLayout whose only bound child is an included layout, exposed through an
 * IncludeHeaderBinding. inflate builds the layout detached, optionally adds it to the parent, and
 * calls bind. bind finds the include's root by id and hands it to IncludeHeaderBinding.bind. If
 * that root is absent, it throws with the include's resource name.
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

public final class IncludeContainerBinding implements ViewBinding {
    public final IncludeHeaderBinding includedBinding;
    private final ConstraintLayout root;

    private IncludeContainerBinding(ConstraintLayout root_, IncludeHeaderBinding includedBinding_) {
        this.root = root_;
        this.includedBinding = includedBinding_;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    public static IncludeContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * A true attachToParent requires a non-null parent, because addView is called on it after
     * detached inflation.
     */
    public static IncludeContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.container_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Only one id is checked at this level. Whatever the included layout itself needs is left to
     * IncludeHeaderBinding.bind.
     */
    public static IncludeContainerBinding bind(View rootView) {
        int id = ResourceIds.includedContainer;
        View _included = ViewBindings.findChildViewById(rootView, id);
        if (_included != null) {
            IncludeHeaderBinding includedBinding_ = IncludeHeaderBinding.bind(_included);
            return new IncludeContainerBinding((ConstraintLayout) rootView, includedBinding_);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

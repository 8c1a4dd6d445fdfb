/*
 * Wraps a layout whose ConstraintLayout root has no child views exposed by id, so the binding
 * carries only the root. inflate creates the root from the layout resource, optionally attaches it
 * to a parent, and passes it to bind, which checks for null and casts it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;

import androidx.viewbinding.ViewBinding;

public final class RootLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private RootLayoutBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static RootLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null or addView throws NullPointerException.
     */
    public static RootLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.root_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No children are looked up, so there are only two failures: a null rootView, reported by
     * argument name, and a root of another type, which fails on the cast with ClassCastException.
     */
    public static RootLayoutBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new RootLayoutBinding((ConstraintLayout) rootView);
    }
}

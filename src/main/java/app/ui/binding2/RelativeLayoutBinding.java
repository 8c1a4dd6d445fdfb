/*
 * Gives typed access to the relative_layout resource: a RelativeLayout root and one child that is
 * itself bound through ProgressDialogBinding, exposed as innerBinding. bind finds that child by
 * ID, throws naming it when absent, and otherwise builds the nested binding from it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

public final class RelativeLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Its root is the child found under relative_layout_inner, not this class's root.
     */
    @NonNull
    public final ProgressDialogBinding innerBinding;

    private RelativeLayoutBinding(@NonNull RelativeLayout rootLayout,
            @NonNull ProgressDialogBinding innerBinding) {
        this.rootLayout = rootLayout;
        this.innerBinding = innerBinding;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.relative_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RelativeLayoutBinding bind(@NonNull View rootView) {
        // With a single lookup, a plain if-check takes the place of the labeled block used for
        // longer lists.
        int id = R.id.relative_layout_inner;
        View _innerBindingRoot = ViewBindings.findChildViewById(rootView, id);
        if (_innerBindingRoot == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Runs after the null check, so ProgressDialogBinding.bind always receives a found view.
        ProgressDialogBinding innerBinding = ProgressDialogBinding.bind(_innerBindingRoot);

        // A root that is not a RelativeLayout throws ClassCastException here, after the nested
        // binding has already been built.
        return new RelativeLayoutBinding((RelativeLayout) rootView, innerBinding);
    }
}

/*
 * Wraps a layout whose root is the only bound view. inflate builds the tree from
 * StringIds2.rootLinear, and bind casts that root to LinearLayout without any child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.attrs.StringIds2;
import androidx.viewbinding.ViewBinding;

public final class RootLinearBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same object as the root, exposed as a public field.
     */
    @NonNull
    public final LinearLayout rootLinear;

    private RootLinearBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLinear) {
        this.rootView = rootView;
        this.rootLinear = rootLinear;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RootLinearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(StringIds2.rootLinear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RootLinearBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass both casts, which accept null, and yield a
        // holder whose fields are null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException when the root is not a LinearLayout, before the holder is
        // built.
        LinearLayout rootLinear = (LinearLayout) rootView;

        return new RootLinearBinding((LinearLayout) rootView, rootLinear);
    }
}

/*
 * Binds a layout with one required label whose views are added directly into a caller's parent.
 * inflate attaches the layout to parent and binds against parent, so getRoot returns that parent,
 * not a separate inflated root.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SingleLabelBinding implements ViewBinding {
    private final View rootView;

    public final TextView labelText;

    private SingleLabelBinding(View rootView, TextView labelText) {
        this.rootView = rootView;
        this.labelText = labelText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is required because the two-argument inflate call attaches to it. A null parent fails
     * early with its argument name.
     */
    public static SingleLabelBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(LayoutIds2.single_label, parent);
        return bind(parent);
    }

    /**
     * With a single lookup there is no labelled block; the id stays in scope for the error
     * message. The label is searched among rootView's children, so rootView must be its container.
     */
    public static SingleLabelBinding bind(View rootView) {
        int id = ResourceIds.singleLabelText;
        TextView labelText = ViewBindings.findChildViewById(rootView, id);
        if (labelText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new SingleLabelBinding(rootView, labelText);
    }
}

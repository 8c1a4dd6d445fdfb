/*
 * Binds a layout with one required text view whose views are added directly into a caller's
 * parent. inflate attaches the layout to parent and binds against parent, so getRoot returns that
 * parent.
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

public final class SingleTextBinding implements ViewBinding {
    private final View rootView;

    public final TextView labelText;

    private SingleTextBinding(View rootView, TextView labelText) {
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
    public static SingleTextBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(LayoutIds2.single_text, parent);
        return bind(parent);
    }

    public static SingleTextBinding bind(View rootView) {
        // The same id constant ButtonTextLayoutBinding uses for its title, so bind on a container
        // of either layout finds a TextView under this id.
        int id = ResourceIds.labelText;
        TextView labelText = ViewBindings.findChildViewById(rootView, id);
        if (labelText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new SingleTextBinding(rootView, labelText);
    }
}

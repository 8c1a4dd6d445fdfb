/*
 * Exposes the icon and check box of a check-item row whose views are added straight into a
 * caller's parent instead of sitting under a root of their own. inflate puts the layout's views
 * into that parent and then hands the same parent to bind. bind searches the parent's descendants
 * for the icon first and the check box second. If either is absent it throws NullPointerException
 * naming that id, so a row missing both reports the icon.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import java.util.Objects;

public final class CheckItemBinding implements ViewBinding {
    /**
     * When built through inflate this is the caller's parent, so getRoot returns a view that also
     * keeps whatever other children that parent already had.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ImageView iconImage;

    private CheckItemBinding(@NonNull View rootView, @NonNull CheckBox checkBox,
            @NonNull ImageView iconImage) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.iconImage = iconImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The two-argument inflate attaches the layout's views to parent, which is why bind receives
     * parent rather than a separate root; parent must therefore be non-null, and requireNonNull
     * fails fast with the message "parent" before anything is inflated.
     */
    @NonNull
    public static CheckItemBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(LayoutIds2.checkItem, parent);
        return bind(parent);
    }

    @NonNull
    public static CheckItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.checkItemIcon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.checkItemBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            return new CheckItemBinding(rootView, checkBox, iconImage);
        }
        // id still holds the value set just before the failed lookup, so getResourceName turns
        // that missing view's id into a readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Exposes the label and icon of a text-and-image item whose views are added straight into a
 * caller's parent. inflate attaches the layout's views to that parent and then binds the parent
 * itself. bind looks up the label first and the icon second among the parent's descendants. It
 * throws NullPointerException naming the first id not found, so an item missing both reports the
 * label.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import java.util.Objects;

public final class ItemTextImageBinding implements ViewBinding {
    /**
     * When created through inflate this is the caller's parent, so getRoot returns that parent
     * together with any children it already held.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView labelText;

    private ItemTextImageBinding(@NonNull View rootView, @NonNull ImageView iconImage,
            @NonNull TextView labelText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The two-argument inflate attaches to parent, which is why bind is called on parent instead
     * of a separate root; requireNonNull rejects a null parent with the message "parent" before
     * inflating.
     */
    @NonNull
    public static ItemTextImageBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(LayoutIds2.itemTextImage, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemTextImageBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.itemLabelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = ResourceIds.itemIconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // No cast is applied, so any view type can serve as the root as long as both children
            // are found beneath it.
            return new ItemTextImageBinding(rootView, iconImage, labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

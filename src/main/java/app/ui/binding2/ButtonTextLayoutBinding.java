/*
 * Binds three required views of a layout whose views are added directly into a caller's parent
 * instead of under a root of their own. inflate adds the layout's contents to parent and then
 * binds against parent, so getRoot returns that parent. bind also works on any existing view whose
 * descendants carry these ids.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonTextLayoutBinding implements ViewBinding {
    /**
     * Typed as a plain View because it is whichever container the views were added to, not a fixed
     * layout type.
     */
    private final View rootView;

    public final Button button;

    public final LinearLayout infoLayout;

    public final TextView titleText;

    private ButtonTextLayoutBinding(View rootView, Button button, TextView titleText,
            LinearLayout infoLayout) {
        this.rootView = rootView;
        this.button = button;
        this.titleText = titleText;
        this.infoLayout = infoLayout;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is required because the two-argument inflate call attaches the inflated views to it.
     * A null parent fails early with a NullPointerException whose message is the argument name.
     */
    public static ButtonTextLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(LayoutIds2.button_text_layout, parent);
        // bind searches parent, not the inflate result, because the new children now live under
        // parent. With a non-null parent, LayoutInflater.inflate returns parent anyway.
        return bind(parent);
    }

    public static ButtonTextLayoutBinding bind(View rootView) {
        // A missing view leaves the block with its id for the error below.
        int id;
        missingId: {
            id = ResourceIds.buttonTextButton;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // Uses the same id constant as SingleTextBinding's label.
            id = ResourceIds.labelText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.buttonTextInfoLayout;
            LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            return new ButtonTextLayoutBinding(rootView, button, titleText, infoLayout);
        }
        // Reached only through a break, so id names the first of the three lookups that returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

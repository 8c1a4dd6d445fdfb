/*
 * Binds a list row: a ConstraintLayout root that holds one image, one button and nine text views.
 * inflate creates the row from LayoutIds2.listItemLayout, can add it to a parent, and hands the
 * root to bind. bind looks up the children in a fixed order, icon and button first and then the
 * text views, and builds the binding only if all are present. On the first missing view it throws
 * an exception naming that ID.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Fields are declared in a different order from the constructor parameters; the constructor
     * assigns each one by name, so only the argument order in bind has to follow the parameter
     * list.
     */
    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView valueText;

    /**
     * The parameters follow bind's lookup order, not the field order. Nine of them are TextView,
     * so swapping two text arguments compiles without error and shows text in the wrong view.
     */
    private ListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
            @NonNull Button actionButton, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView valueText,
            @NonNull TextView labelText, @NonNull TextView statusText,
            @NonNull TextView detailText, @NonNull TextView footerText,
            @NonNull TextView hintText, @NonNull TextView captionText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.captionText = captionText;
        this.detailText = detailText;
        this.footerText = footerText;
        this.hintText = hintText;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.statusText = statusText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // while keeping the returned view as the row itself, which bind expects.
        View root = inflater.inflate(LayoutIds2.listItemLayout, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order fixes which ID is reported when several are missing, because the block
        // stops at the first null.
        missingId: {
            id = ResourceIds.listItemIcon;
            // findChildViewById searches the root's descendants; its result is cast by this
            // assignment, so a view with this ID but another class throws ClassCastException.
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }
            id = ResourceIds.listItemActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            id = ResourceIds.listItemTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = ResourceIds.listItemSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            id = ResourceIds.listItemValue;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }
            id = ResourceIds.listItemLabel;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }
            id = ResourceIds.listItemStatus;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }
            id = ResourceIds.listItemDetail;
            // For example, if both listItemStatus and listItemCaption are missing, the break
            // happens with id at listItemStatus, and the caption is never checked.
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }
            id = ResourceIds.listItemFooter;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }
            id = ResourceIds.listItemHint;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }
            id = ResourceIds.listItemCaption;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }
            // The root is cast only after all eleven children are found, so it must be a
            // ConstraintLayout.
            return new ListItemBinding((ConstraintLayout) rootView, iconImage, actionButton,
                    titleText, subtitleText, valueText, labelText, statusText, detailText, footerText,
                    hintText, captionText);
        }
        // getResourceName converts the id left by the failed lookup into its resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Binds a NestedScrollView root that holds a content layout, title and subtitle text, and an icon
 * image. inflate builds the tree from LayoutIds2.summary and passes the root to bind. bind looks
 * up the four children in order and either returns the binding or throws, naming the first one
 * missing.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class SummaryBinding implements ViewBinding {
    private final NestedScrollView rootView;

    /**
     * Unlike contentLayout in IconTextBinding, this is a child found by id below the scroll root,
     * not the root itself.
     */
    public final ConstraintLayout contentLayout;

    public final ImageView iconImage;

    public final TextView subtitleText;

    public final TextView titleText;

    /**
     * The constructor order is contentLayout, title, subtitle, icon, which differs from the field
     * declaration order. The two TextView parameters match only by position, so swapping them in
     * bind would compile.
     */
    private SummaryBinding(@NonNull NestedScrollView rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull ImageView iconImage) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach set to false, inflate returns the summary root itself, and parent, if
        // non-null, only supplies layout params. When attachToParent is true, parent must be
        // non-null.
        View root = inflater.inflate(LayoutIds2.summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SummaryBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        missingId: {
            id = ResourceIds.summary_content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ResourceIds.summary_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.summary_subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.summary_icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // The NestedScrollView cast is checked only after all four lookups succeed, and it
            // throws ClassCastException for any other root type.
            return new SummaryBinding((NestedScrollView) rootView, contentLayout, titleText,
                    subtitleText, iconImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

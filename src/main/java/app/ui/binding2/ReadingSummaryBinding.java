/*
 * Binds a reading summary layout made of a header, a content view and a LinearLayoutCompat
 * container under a ConstraintLayout root. The header is not stored as a view but handed to
 * IconTextBinding.bind, so the result nests another binding inside this one. bind checks header,
 * content view and container in that order and throws on the first missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ReadingSummaryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final IconTextBinding header;

    @NonNull
    public final View contentView;

    /**
     * Filled from the view with id readingSummaryContainer; the constructor parameter for it is
     * named container.
     */
    @NonNull
    public final LinearLayoutCompat subItemContainer;

    private ReadingSummaryBinding(@NonNull ConstraintLayout rootView,
            @NonNull IconTextBinding header, @NonNull View contentView,
            @NonNull LinearLayoutCompat container) {
        this.rootView = rootView;
        this.header = header;
        this.contentView = contentView;
        this.subItemContainer = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReadingSummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.readingSummary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReadingSummaryBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.readingSummaryHeader;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // Runs before the content view is looked up; if IconTextBinding.bind throws, the later
            // lookups are never reached and that exception propagates to the caller.
            IconTextBinding binding_header = IconTextBinding.bind(header);

            id = ResourceIds.readingSummaryContentView;
            // Kept as a plain View, so the content view may be any view class.
            View contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = ResourceIds.readingSummaryContainer;
            LinearLayoutCompat container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            return new ReadingSummaryBinding((ConstraintLayout) rootView, binding_header,
                    contentView, container);
        }
        // Example: header and content view present but container missing leaves id equal to
        // readingSummaryContainer, and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

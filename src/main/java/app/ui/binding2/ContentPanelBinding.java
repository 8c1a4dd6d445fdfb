/*
 * Binds a constraint-layout panel made up of a header, a footer view and a linear container for
 * sub-items. bind uses the root itself as the content layout and locates the header. It hands the
 * header to IconTextBinding.bind so that its inner views are held as a nested binding, and then it
 * finds the footer and the list. inflate sends a freshly inflated root down the same path.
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

public final class ContentPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * A nested binding rooted at the header view, which gives access to that view's own children.
     */
    @NonNull
    public final IconTextBinding headerBinding;

    @NonNull
    public final View footerView;

    /**
     * Assigned from the constructor's listLayout parameter, the view found under
     * ResourceIds.contentPanelList.
     */
    @NonNull
    public final LinearLayoutCompat subItemContainer;

    private ContentPanelBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull IconTextBinding headerBinding,
            @NonNull View footerView, @NonNull LinearLayoutCompat listLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.headerBinding = headerBinding;
        this.footerView = footerView;
        this.subItemContainer = listLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.contentPanelLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The content layout needs no lookup because the root is cast directly, so a root that
            // is not a ConstraintLayout fails here with ClassCastException before any ID is
            // checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ResourceIds.contentPanelHeader;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            // Runs before the footer and list lookups, so whatever IconTextBinding.bind raises for
            // the header's contents comes ahead of their checks.
            IconTextBinding binding_headerBinding = IconTextBinding.bind(headerBinding);

            id = ResourceIds.contentPanelFooter;
            View footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            id = ResourceIds.contentPanelList;
            LinearLayoutCompat listLayout = ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            return new ContentPanelBinding((ConstraintLayout) rootView, contentLayout,
                    binding_headerBinding, footerView, listLayout);
        }
        // Reached only by a break, with id still holding the lookup that returned null.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}

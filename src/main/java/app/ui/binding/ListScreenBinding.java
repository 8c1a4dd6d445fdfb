/*
 * Binds a list screen rooted at a RelativeLayout: a header include, a footer include, a
 * RecyclerView and one text view. inflate builds the tree from StringIds2.listScreen and hands it
 * to bind. bind finds each include as a plain view and passes it to ProgressPanelBinding.bind or
 * DialogButtonsBinding.bind before moving on. A failure inside an include is therefore raised
 * before the list and the text are looked up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.StringIds2;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class ListScreenBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressPanelBinding headerInclude;

    @NonNull
    public final DialogButtonsBinding footerInclude;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView txvInfo;

    private ListScreenBinding(@NonNull RelativeLayout rootView, @NonNull ProgressPanelBinding headerInclude,
            @NonNull DialogButtonsBinding footerInclude, @NonNull RecyclerView recyclerView,
            @NonNull TextView txvInfo) {
        this.rootView = rootView;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
        this.recyclerView = recyclerView;
        this.txvInfo = txvInfo;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout parameters here. Attaching is done by hand below, so
        // the inflater returns the new root, which bind then casts.
        View root = inflater.inflate(StringIds2.listScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListScreenBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // A break leaves id at the first view that was not found. For example, a missing list
        // leaves id at ViewIds.recyclerView, and the message names that resource.
        missingId: {
            id = ViewIds.headerInclude;
            View headerInclude = rootView.findViewById(id);
            if (headerInclude == null) {
                break missingId;
            }
            // Nested binding is scoped to the include's subtree, and anything it throws ends this
            // method at once.
            ProgressPanelBinding binding_headerInclude = ProgressPanelBinding.bind(headerInclude);

            id = ViewIds.footerInclude;
            View footerInclude = rootView.findViewById(id);
            if (footerInclude == null) {
                break missingId;
            }
            DialogButtonsBinding binding_footerInclude = DialogButtonsBinding.bind(footerInclude);

            id = ViewIds.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ViewIds.txvInfo;
            TextView txvInfo = rootView.findViewById(id);
            if (txvInfo == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only after all four lookups succeed, so a root of
            // another type raises ClassCastException.
            return new ListScreenBinding((RelativeLayout) rootView, binding_headerInclude, binding_footerInclude,
                    recyclerView, txvInfo);
        }
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a ConstraintLayout screen made of a RecyclerView and two included layouts. bind finds the
 * list first, then the root view of each include. It hands those roots to SettingsBinding.bind and
 * IconTextRowBinding.bind, so the nested holders are exposed as fields. Each missing id throws a
 * NullPointerException carrying that id's resource name.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public final class ListScreenBinding2 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView listView;

    /**
     * Nested binding for the included footer, created from the view found under the footer include
     * id.
     */
    public final SettingsBinding footerInclude;

    public final IconTextRowBinding headerInclude;

    private ListScreenBinding2(ConstraintLayout rootView, RecyclerView listView,
                               SettingsBinding footerInclude, IconTextRowBinding headerInclude) {
        this.rootView = rootView;
        this.listView = listView;
        this.footerInclude = footerInclude;
        this.headerInclude = headerInclude;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut with no parent: attachToParent is false, so addView is never called on the null
     * parent.
     */
    public static ListScreenBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ListScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.listScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListScreenBinding2 bind(View rootView) {
        int id;
        id = ResourceIds.listRecycler;
        RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
        if (listView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The footer is bound before the header is even looked up, so a failure inside
        // SettingsBinding.bind surfaces before a missing header is reported.
        id = ResourceIds.listFooterInclude;
        View footerInclude = ViewBindings.findChildViewById(rootView, id);
        if (footerInclude == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        SettingsBinding binding_footerInclude = SettingsBinding.bind(footerInclude);

        // If both the list and the header include are absent, the list id is named because it is
        // checked first.
        id = ResourceIds.listHeaderInclude;
        View headerInclude = ViewBindings.findChildViewById(rootView, id);
        if (headerInclude == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        IconTextRowBinding binding_headerInclude = IconTextRowBinding.bind(headerInclude);

        // The root cast follows all three lookups and both nested binds.
        return new ListScreenBinding2((ConstraintLayout) rootView, listView, binding_footerInclude,
            binding_headerInclude);
    }
}

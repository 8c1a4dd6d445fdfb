/*
 * Inflates or binds a list layout with seven children: a button, an icon, header, body and footer
 * texts, a RecyclerView and a text view under emptyText. inflate produces the tree, and bind
 * resolves all seven children by id in that order. The binding is built only after each child is
 * found. A missing child aborts the chain with a NullPointerException naming it. The binding only
 * holds references and sets no adapter or visibility itself.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding implements ViewBinding {
    public final Button firstButton;
    public final ImageView iconImage;
    public final TextView bodyText;
    public final TextView emptyText;
    public final TextView footerText;
    public final TextView headerText;
    private final ConstraintLayout root;
    public final RecyclerView recyclerView;

    /**
     * Constructor arguments follow the lookup order in bind, while the fields are declared in a
     * different order, so match by name when adding a view.
     */
    private RecyclerListBinding(ConstraintLayout root_, Button firstButton_, ImageView iconImage_, TextView headerText_, TextView bodyText_, TextView footerText_, RecyclerView recyclerView_, TextView emptyText_) {
        this.root = root_;
        this.firstButton = firstButton_;
        this.iconImage = iconImage_;
        this.headerText = headerText_;
        this.bodyText = bodyText_;
        this.footerText = footerText_;
        this.recyclerView = recyclerView_;
        this.emptyText = emptyText_;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Null parent and no attaching: the root comes back detached and without layout params from a
     * parent.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * The inflater is never told to attach, so it returns the layout's own root. addView then
     * attaches it when asked, which requires a non-null parent.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.recycler_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerListBinding bind(View rootView) {
        int id = ResourceIds.firstButton;
        Button firstButton_ = ViewBindings.findChildViewById(rootView, id);
        if (firstButton_ != null) {
            // The id is listIconImage even though the field is named iconImage, so a failure here
            // reports listIconImage's resource name.
            id = ResourceIds.listIconImage;
            ImageView iconImage_ = ViewBindings.findChildViewById(rootView, id);
            if (iconImage_ != null) {
                id = ResourceIds.headerText;
                TextView headerText_ = ViewBindings.findChildViewById(rootView, id);
                if (headerText_ != null) {
                    id = ResourceIds.bodyText;
                    TextView bodyText_ = ViewBindings.findChildViewById(rootView, id);
                    if (bodyText_ != null) {
                        id = ResourceIds.footerText;
                        TextView footerText_ = ViewBindings.findChildViewById(rootView, id);
                        if (footerText_ != null) {
                            id = ResourceIds.recyclerView;
                            RecyclerView recyclerView_ = ViewBindings.findChildViewById(rootView, id);
                            if (recyclerView_ != null) {
                                id = ResourceIds.emptyText;
                                TextView emptyText_ = ViewBindings.findChildViewById(rootView, id);
                                if (emptyText_ != null) {
                                    return new RecyclerListBinding((ConstraintLayout) rootView, firstButton_, iconImage_, headerText_, bodyText_, footerText_, recyclerView_, emptyText_);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout with every view except recyclerView fails after footerText, and the
        // message names recyclerView; emptyText is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Binds an already inflated panel whose root is a ConstraintLayout. It exposes five plain views,
 * two images and two text views, and the root appears under both root and layout. bind casts the
 * root first, then checks the nine children in order from viewTop to textSecond. It constructs the
 * binding only when all nine are present. There is no inflate method, so the caller inflates the
 * layout and passes its root in.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SensorPanelBinding implements ViewBinding {
    public final ImageView imageFirst;
    public final ImageView imageSecond;
    public final ConstraintLayout layout;
    public final TextView textFirst;
    public final TextView textSecond;
    /**
     * Typed only as View, so callers get no widget-specific methods from these fields without
     * casting.
     */
    public final View viewFifth;
    public final View viewFourth;
    public final View viewSecond;
    public final View viewThird;
    public final View viewTop;
    private final ConstraintLayout root;

    /**
     * After the two root parameters, the parameter order matches the lookup order in bind.
     */
    private SensorPanelBinding(ConstraintLayout root_, ConstraintLayout layout_, View viewTop_, View viewSecond_, View viewThird_, View viewFourth_, View viewFifth_, ImageView imageFirst_, ImageView imageSecond_, TextView textFirst_, TextView textSecond_) {
        this.root = root_;
        this.layout = layout_;
        this.viewTop = viewTop_;
        this.viewSecond = viewSecond_;
        this.viewThird = viewThird_;
        this.viewFourth = viewFourth_;
        this.viewFifth = viewFifth_;
        this.imageFirst = imageFirst_;
        this.imageSecond = imageSecond_;
        this.textFirst = textFirst_;
        this.textSecond = textSecond_;
    }

    public static SensorPanelBinding bind(View rootView) {
        // The root view doubles as the layout field.
        ConstraintLayout layout_ = (ConstraintLayout) rootView;
        // The cast has already run, so a root of the wrong type throws ClassCastException before
        // any child is searched. Bindings that cast only on success behave differently.
        int id = ResourceIds.viewTop;
        View viewTop_ = ViewBindings.findChildViewById(rootView, id);
        if (viewTop_ != null) {
            id = ResourceIds.viewSecond;
            View viewSecond_ = ViewBindings.findChildViewById(rootView, id);
            if (viewSecond_ != null) {
                id = ResourceIds.viewThird;
                View viewThird_ = ViewBindings.findChildViewById(rootView, id);
                if (viewThird_ != null) {
                    id = ResourceIds.viewFourth;
                    View viewFourth_ = ViewBindings.findChildViewById(rootView, id);
                    if (viewFourth_ != null) {
                        id = ResourceIds.viewFifth;
                        View viewFifth_ = ViewBindings.findChildViewById(rootView, id);
                        if (viewFifth_ != null) {
                            // The five views above only have to exist, with no check on their
                            // concrete type. The images and texts from here on are assigned to
                            // typed locals, so a wrong widget type fails with ClassCastException.
                            id = ResourceIds.imageFirst;
                            ImageView imageFirst_ = ViewBindings.findChildViewById(rootView, id);
                            if (imageFirst_ != null) {
                                id = ResourceIds.imageSecond;
                                ImageView imageSecond_ = ViewBindings.findChildViewById(rootView, id);
                                if (imageSecond_ != null) {
                                    id = ResourceIds.textFirst;
                                    TextView textFirst_ = ViewBindings.findChildViewById(rootView, id);
                                    if (textFirst_ != null) {
                                        id = ResourceIds.textSecond;
                                        TextView textSecond_ = ViewBindings.findChildViewById(rootView, id);
                                        if (textSecond_ != null) {
                                            // All nine children were found. No further cast is
                                            // needed, because layout_ was cast on entry.
                                            return new SensorPanelBinding(layout_, layout_, viewTop_, viewSecond_, viewThird_, viewFourth_, viewFifth_, imageFirst_, imageSecond_, textFirst_, textSecond_);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if viewTop through viewFifth and both images exist but textFirst does not, id
        // was last set to textFirst and the message names it; textSecond is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Declared after bind but works like getRoot in the other bindings, returning the root given
     * to the constructor.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}

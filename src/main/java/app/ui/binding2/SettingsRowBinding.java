/*
 * Inflates or binds a settings row and exposes seventeen child references: text views, images,
 * nested ConstraintLayouts, two kinds of constraint helpers, a checkbox and a toggle button.
 * inflate builds the tree without attaching, optionally adds it to the parent, and passes the root
 * to bind. bind resolves every child by resource id in one fixed order, from titleText down to
 * toggleButton. It builds the binding only when all children are present. The first absent child
 * ends the search, and its resource name appears in the thrown NullPointerException.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsRowBinding implements ViewBinding {
    /**
     * The barriers and the guideline are constraint helpers, yet bind requires them exactly like
     * visible widgets, so removing one from the layout makes bind throw.
     */
    public final Barrier barrier;
    public final Barrier barrierBottom;

    public final Barrier barrierEnd;
    public final CheckBox checkBox;
    /**
     * container, panel and layoutInner are nested ConstraintLayouts found as children of the root.
     * Each one is a separate required lookup.
     */
    public final ConstraintLayout container;
    private final ConstraintLayout root;
    public final TextView detailText;
    public final ImageView iconImage;
    public final ImageView imageAlt;
    public final ImageView imageEnd;
    public final ImageView imageStatus;
    public final Guideline guideline;
    public final ConstraintLayout layoutInner;
    public final ConstraintLayout panel;
    public final ToggleButton toggleButton;
    public final TextView labelText;
    public final TextView subtitleText;
    public final TextView titleText;

    /**
     * Argument order follows the lookup order in bind, which differs from the field declaration
     * order. Adding a view means updating the field, this constructor and its call in bind
     * together.
     */
    private SettingsRowBinding(ConstraintLayout root_, TextView titleText_, Barrier barrier_, ImageView iconImage_, TextView subtitleText_, ConstraintLayout container_, TextView detailText_, Barrier barrierBottom_, ConstraintLayout panel_, ImageView imageAlt_, Guideline guideline_, ConstraintLayout layoutInner_, CheckBox checkBox_, ImageView imageEnd_, TextView labelText_, Barrier barrierEnd_, ImageView imageStatus_, ToggleButton toggleButton_) {
        this.root = root_;
        this.titleText = titleText_;
        this.barrier = barrier_;
        this.iconImage = iconImage_;
        this.subtitleText = subtitleText_;
        this.container = container_;
        this.detailText = detailText_;
        this.barrierBottom = barrierBottom_;
        this.panel = panel_;
        this.imageAlt = imageAlt_;
        this.guideline = guideline_;
        this.layoutInner = layoutInner_;
        this.checkBox = checkBox_;
        this.imageEnd = imageEnd_;
        this.labelText = labelText_;
        this.barrierEnd = barrierEnd_;
        this.imageStatus = imageStatus_;
        this.toggleButton = toggleButton_;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Detached inflation with a null parent, so the row gets no layout params from a parent until
     * it is added somewhere.
     */
    public static SettingsRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * attachToRoot is passed as false so the inflater returns the row's own root. addView attaches
     * it afterwards when requested, which needs a non-null parent.
     */
    public static SettingsRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.settings_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Seventeen lookups are nested one inside another. Each one reassigns id before searching, so
     * on any null, control falls out of every enclosing if to the throw, with id naming the
     * missing view.
     */
    public static SettingsRowBinding bind(View rootView) {
        int id = ResourceIds.titleText;
        TextView titleText_ = ViewBindings.findChildViewById(rootView, id);
        if (titleText_ != null) {
            // The generic lookup result is assigned to a Barrier local, so a view with this id but
            // another type fails with ClassCastException rather than at the null check.
            id = ResourceIds.barrier;
            Barrier barrier_ = ViewBindings.findChildViewById(rootView, id);
            if (barrier_ != null) {
                id = ResourceIds.iconImage;
                ImageView iconImage_ = ViewBindings.findChildViewById(rootView, id);
                if (iconImage_ != null) {
                    id = ResourceIds.subtitleText;
                    TextView subtitleText_ = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText_ != null) {
                        id = ResourceIds.container;
                        // The first of the nested layouts. Only its presence is checked, not any
                        // of its own children.
                        ConstraintLayout container_ = ViewBindings.findChildViewById(rootView, id);
                        if (container_ != null) {
                            id = ResourceIds.detailText;
                            TextView detailText_ = ViewBindings.findChildViewById(rootView, id);
                            if (detailText_ != null) {
                                id = ResourceIds.barrierBottom;
                                Barrier barrierBottom_ = ViewBindings.findChildViewById(rootView, id);
                                if (barrierBottom_ != null) {
                                    id = ResourceIds.panel;
                                    ConstraintLayout panel_ = ViewBindings.findChildViewById(rootView, id);
                                    if (panel_ != null) {
                                        id = ResourceIds.imageAlt;
                                        ImageView imageAlt_ = ViewBindings.findChildViewById(rootView, id);
                                        if (imageAlt_ != null) {
                                            // The guideline is checked between imageAlt and
                                            // layoutInner, so a missing guideline is reported by
                                            // name even if later views are also absent.
                                            id = ResourceIds.guideline;
                                            Guideline guideline_ = ViewBindings.findChildViewById(rootView, id);
                                            if (guideline_ != null) {
                                                id = ResourceIds.layoutInner;
                                                ConstraintLayout layoutInner_ = ViewBindings.findChildViewById(rootView, id);
                                                if (layoutInner_ != null) {
                                                    id = ResourceIds.checkBox;
                                                    CheckBox checkBox_ = ViewBindings.findChildViewById(rootView, id);
                                                    if (checkBox_ != null) {
                                                        id = ResourceIds.imageEnd;
                                                        ImageView imageEnd_ = ViewBindings.findChildViewById(rootView, id);
                                                        if (imageEnd_ != null) {
                                                            id = ResourceIds.labelText;
                                                            TextView labelText_ = ViewBindings.findChildViewById(rootView, id);
                                                            if (labelText_ != null) {
                                                                id = ResourceIds.barrierEnd;
                                                                Barrier barrierEnd_ = ViewBindings.findChildViewById(rootView, id);
                                                                if (barrierEnd_ != null) {
                                                                    id = ResourceIds.imageStatus;
                                                                    ImageView imageStatus_ = ViewBindings.findChildViewById(rootView, id);
                                                                    if (imageStatus_ != null) {
                                                                        // The last lookup: reaching the constructor call
                                                                        // means all seventeen children are non-null.
                                                                        id = ResourceIds.toggleButton;
                                                                        ToggleButton toggleButton_ = ViewBindings.findChildViewById(rootView, id);
                                                                        if (toggleButton_ != null) {
                                                                            // The cast to ConstraintLayout happens only after
                                                                            // every child is found, so a wrongly typed root is
                                                                            // reported only when all the children are present.
                                                                            return new SettingsRowBinding((ConstraintLayout) rootView, titleText_, barrier_, iconImage_, subtitleText_, container_, detailText_, barrierBottom_, panel_, imageAlt_, guideline_, layoutInner_, checkBox_, imageEnd_, labelText_, barrierEnd_, imageStatus_, toggleButton_);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if titleText, barrier and iconImage exist but subtitleText does not, id holds
        // subtitleText's value, and getResourceName turns it into the resource name in the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

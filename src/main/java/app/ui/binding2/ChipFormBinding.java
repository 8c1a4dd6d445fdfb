/*
 * Inflates or binds a form layout and exposes its apply and clear buttons, chip group, text input,
 * several text views, a barrier and a nested header binding. inflate creates the view tree and
 * hands its root to bind. bind checks eleven required views and one include in a fixed order, and
 * hands the included header to ListRowBinding. It constructs the binding only when every lookup
 * has succeeded. Any missing view ends the chain with a NullPointerException naming that view's
 * resource name.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.chip.ChipGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChipFormBinding implements ViewBinding {
    public final Button applyButton;
    public final ChipGroup chipGroupTags;
    public final Button clearButton;
    public final TextView tagsDescription;
    public final TextView errorText;
    public final TextView footerText;
    public final TextView noTagsView;
    public final EditText notesEditText;
    /**
     * Nested binding for the included header layout, built from the include's root view during
     * bind.
     */
    public final ListRowBinding includedHeader;
    /**
     * A constraint helper that bind looks up like any other child, so it is required as well.
     */
    public final Barrier fieldBarrier;
    private final ConstraintLayout root;
    public final TextView nameText;
    public final TextView summaryText;

    /**
     * Parameter names follow the resource ids, not the fields: inputField_ is stored as
     * notesEditText, hintText_ as noTagsView and detailText_ as tagsDescription.
     */
    private ChipFormBinding(ConstraintLayout root_, Button applyButton_, ChipGroup chipGroup_, ListRowBinding includedHeader_, TextView nameText_, EditText inputField_, TextView hintText_, TextView errorText_, Button clearButton_, Barrier fieldBarrier_, TextView summaryText_, TextView detailText_, TextView footerText_) {
        this.root = root_;
        this.applyButton = applyButton_;
        this.chipGroupTags = chipGroup_;
        this.includedHeader = includedHeader_;
        this.nameText = nameText_;
        this.notesEditText = inputField_;
        this.noTagsView = hintText_;
        this.errorText = errorText_;
        this.clearButton = clearButton_;
        this.fieldBarrier = fieldBarrier_;
        this.summaryText = summaryText_;
        this.tagsDescription = detailText_;
        this.footerText = footerText_;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Inflates with no parent, so the root is not attached and gets no layout params from a
     * parent.
     */
    public static ChipFormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * The inflater is always told not to attach, so it returns the layout's own root rather than
     * the parent, and that root is what reaches bind. Attaching happens afterwards with addView,
     * so a true attachToParent needs a non-null parent.
     */
    public static ChipFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.form_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order in which the constructor takes its view arguments, starting from
     * applyButton. The first null result skips the rest and falls through to the throw, with id
     * still holding that view's id.
     */
    public static ChipFormBinding bind(View rootView) {
        int id = ResourceIds.applyButton;
        Button applyButton_ = ViewBindings.findChildViewById(rootView, id);
        if (applyButton_ != null) {
            id = ResourceIds.chipGroup;
            ChipGroup chipGroup_ = ViewBindings.findChildViewById(rootView, id);
            if (chipGroup_ != null) {
                id = ResourceIds.includedHeader;
                // Only the presence of the include's root is checked here. Its contents are
                // checked by ListRowBinding.bind.
                View _included = ViewBindings.findChildViewById(rootView, id);
                if (_included != null) {
                    // Built as soon as the include root is found, so the nested bind runs before
                    // nameText and the later views are checked.
                    ListRowBinding includedHeader_ = ListRowBinding.bind(_included);
                    id = ResourceIds.nameText;
                    TextView nameText_ = ViewBindings.findChildViewById(rootView, id);
                    if (nameText_ != null) {
                        id = ResourceIds.inputField;
                        EditText inputField_ = ViewBindings.findChildViewById(rootView, id);
                        if (inputField_ != null) {
                            id = ResourceIds.hintText;
                            TextView hintText_ = ViewBindings.findChildViewById(rootView, id);
                            if (hintText_ != null) {
                                id = ResourceIds.errorText;
                                TextView errorText_ = ViewBindings.findChildViewById(rootView, id);
                                if (errorText_ != null) {
                                    id = ResourceIds.clearButton;
                                    Button clearButton_ = ViewBindings.findChildViewById(rootView, id);
                                    if (clearButton_ != null) {
                                        id = ResourceIds.fieldBarrier;
                                        Barrier fieldBarrier_ = ViewBindings.findChildViewById(rootView, id);
                                        if (fieldBarrier_ != null) {
                                            id = ResourceIds.summaryText;
                                            TextView summaryText_ = ViewBindings.findChildViewById(rootView, id);
                                            if (summaryText_ != null) {
                                                id = ResourceIds.formDetailText;
                                                TextView detailText_ = ViewBindings.findChildViewById(rootView, id);
                                                if (detailText_ != null) {
                                                    id = ResourceIds.formFooterText;
                                                    TextView footerText_ = ViewBindings.findChildViewById(rootView, id);
                                                    if (footerText_ != null) {
                                                        // All eleven views and the include were found. The
                                                        // root must be a ConstraintLayout, or this cast
                                                        // throws ClassCastException.
                                                        return new ChipFormBinding((ConstraintLayout) rootView, applyButton_, chipGroup_, includedHeader_, nameText_, inputField_, hintText_, errorText_, clearButton_, fieldBarrier_, summaryText_, detailText_, footerText_);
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
        // Example: if every view up to clearButton is found but fieldBarrier is not, id was last
        // set to fieldBarrier, so the message carries that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

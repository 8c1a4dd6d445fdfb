/*
 * Binds the layout_quick_tag_panel layout: a create button, a Material ChipGroup, a
 * ConstraintLayout Group, a divider and an empty-state text under a ConstraintLayout root. inflate
 * builds the tree and passes its root to bind, which looks up the five children in order and
 * throws for the first absent one.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.evdabex.aliveecg.R;
import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TagsPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button actionButton;

    /**
     * Holds the ChipGroup with ID cg_tag_suggestions; the constructor receives it as chipGroup.
     */
    @NonNull
    public final ChipGroup chipGroupSoldaTec;

    /**
     * Holds the Group with ID group_tag_panel, passed in as groupPanel.
     */
    @NonNull
    public final Group groupBottom;

    /**
     * Holds the TextView with ID tv_empty_state, passed in as emptyText.
     */
    @NonNull
    public final TextView tvNoFilter;

    @NonNull
    public final View dividerView;

    /**
     * Several parameter names differ from the fields they fill, and dividerView comes before
     * emptyText here though the fields are declared the other way round, so argument order is what
     * maps each view to its field.
     */
    private TagsPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
            @NonNull ChipGroup chipGroup, @NonNull Group groupPanel, @NonNull View dividerView,
            @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.chipGroupSoldaTec = chipGroup;
        this.groupBottom = groupPanel;
        this.dividerView = dividerView;
        this.tvNoFilter = emptyText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TagsPanelBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its resource name.
        int id;
        missingId: {
            id = R.id.btn_create_tag;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.cg_tag_suggestions;
            ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            id = R.id.group_tag_panel;
            Group groupPanel = ViewBindings.findChildViewById(rootView, id);
            if (groupPanel == null) {
                break missingId;
            }

            id = R.id.divider_tag_panel;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // As the last lookup, tv_empty_state is reported only when the four views before it
            // are all present.
            id = R.id.tv_empty_state;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            return new TagsPanelBinding((ConstraintLayout) rootView, actionButton, chipGroup,
                    groupPanel, dividerView, emptyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Same inflate-then-attach sequence as the settings form: parent supplies layout parameters,
     * addView attaches only when attachToParent is true, and bind runs last, so a non-null parent
     * is needed whenever attachToParent is true.
     */
    @NonNull
    public static TagsPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quick_tag_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

/*
 * Binds a scrolling screen to typed fields: two RecyclerView lists, two panels, a card and several
 * texts, with a NestedScrollView as root. Both inflate overloads build the tree from the layout
 * resource and pass the inflated root to bind; the one-argument form leaves it detached. bind
 * requires all ten child views and throws on the first absent id, so no binding is returned unless
 * every one was found.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerScrollBinding implements ViewBinding {
    /**
     * Typed as NestedScrollView, so bind's cast fails with ClassCastException if the given root is
     * any other view type.
     */
    private final NestedScrollView rootView;

    public final ImageView headerImage;

    public final RecyclerView primaryList;

    public final TextView emptyText;

    public final TextView titleText;

    public final CardView summaryCard;

    public final TextView subtitleText;

    public final ConstraintLayout leftPanel;

    public final TextView footerText;

    public final RecyclerView secondaryList;

    public final ConstraintLayout rightPanel;

    private RecyclerScrollBinding(NestedScrollView rootView, ImageView headerImage,
            CardView summaryCard, TextView titleText, TextView subtitleText,
            ConstraintLayout leftPanel, ConstraintLayout rightPanel, RecyclerView primaryList,
            RecyclerView secondaryList, TextView footerText, TextView emptyText) {
        this.rootView = rootView;
        this.headerImage = headerImage;
        this.summaryCard = summaryCard;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
        this.footerText = footerText;
        this.emptyText = emptyText;
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Detached form: with no parent, the root gets no layout parameters from a parent until a
     * caller adds it somewhere.
     */
    public static RecyclerScrollBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerScrollBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false and adding the view by hand keeps the layout root as
        // bind's input in both branches. With attach set to true, inflate would return parent
        // instead.
        View root = inflater.inflate(LayoutIds2.recycler_scroll, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up, in order: header image, summary card, title, subtitle, left panel, right panel,
     * primary list, secondary list, footer text, empty text. If both lists are present but the
     * footer is missing, the first eight lookups succeed and the error names
     * ResourceIds.recyclerFooterText.
     */
    public static RecyclerScrollBinding bind(View rootView) {
        // A missing view leaves the block with its id for the error below.
        int id;
        missingId: {
            id = ResourceIds.recyclerHeaderImage;
            ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
            if (headerImage == null) {
                break missingId;
            }

            id = ResourceIds.recyclerSummaryCard;
            CardView summaryCard = ViewBindings.findChildViewById(rootView, id);
            if (summaryCard == null) {
                break missingId;
            }

            id = ResourceIds.recyclerTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.recyclerSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.recyclerLeftPanel;
            ConstraintLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = ResourceIds.recyclerRightPanel;
            ConstraintLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            id = ResourceIds.recyclerPrimaryList;
            RecyclerView primaryList = ViewBindings.findChildViewById(rootView, id);
            if (primaryList == null) {
                break missingId;
            }

            id = ResourceIds.recyclerSecondaryList;
            RecyclerView secondaryList = ViewBindings.findChildViewById(rootView, id);
            if (secondaryList == null) {
                break missingId;
            }

            id = ResourceIds.recyclerFooterText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.recyclerEmptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // The cast runs only after all ten lookups succeed, so a wrong root type surfaces as
            // ClassCastException, not as a missing-id error.
            return new RecyclerScrollBinding((NestedScrollView) rootView, headerImage, summaryCard,
                    titleText, subtitleText, leftPanel, rightPanel, primaryList, secondaryList,
                    footerText, emptyText);
        }
        // Reached only through a break, with id holding the id of the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

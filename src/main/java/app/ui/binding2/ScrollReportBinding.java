/*
 * Binds a scrollable report layout whose root is a NestedScrollView, collecting a Barrier, a
 * button, seven text views, two image views and two nested bindings for a chart panel and a footer
 * panel. inflate attaches only on request and always ends in bind. bind performs thirteen lookups
 * in a fixed order, passes the two panel views to ConstraintLayoutBinding.bind and
 * FooterPanelBinding.bind as soon as each is found, and ends with an exception at the first
 * missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ScrollReportBinding implements ViewBinding {
    /**
     * The root is a NestedScrollView, and getRoot returns that narrower type rather than
     * ConstraintLayout.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Although the Barrier is a layout helper, it is a required child here, so the layout must
     * give it this id.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView textView1;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final ImageView imageView2;

    /**
     * Stores the nested binding produced from the chart panel view, not the view itself.
     */
    @NonNull
    public final ConstraintLayoutBinding chartPanel;

    @NonNull
    public final FooterPanelBinding footerPanel;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final TextView textView7;

    /**
     * Argument order in bind must mirror this parameter list; with many TextView parameters,
     * swapping two compiles fine but wires the wrong views.
     */
    private ScrollReportBinding(@NonNull NestedScrollView rootView, @NonNull Barrier barrier,
            @NonNull Button button, @NonNull TextView textView1, @NonNull TextView textView2,
            @NonNull TextView textView3, @NonNull ImageView imageView1, @NonNull ImageView imageView2,
            @NonNull ConstraintLayoutBinding chartPanel, @NonNull FooterPanelBinding footerPanel,
            @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6,
            @NonNull TextView textView7) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.button = button;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.chartPanel = chartPanel;
        this.footerPanel = footerPanel;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollReportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the inflated root, not the parent, because attachToRoot is false; bind then
        // casts that root to NestedScrollView.
        View root = inflater.inflate(LayoutIds2.scrollReport, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollReportBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.scrollReportBarrier;
            // Lookups search below the scroll view and never match the root itself, so these views
            // must sit inside it.
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportButton;
            // Assigned as Button, so a different view class under this id throws
            // ClassCastException rather than the missing-view exception.
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportTextView1;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportTextView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportTextView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportImageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportImageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportChartPanel;
            View chartPanel = ViewBindings.findChildViewById(rootView, id);
            if (chartPanel == null) {
                break missingId;
            }
            // Runs right after the chart panel is found; if this nested bind throws, the footer
            // and the later text views are never looked up.
            ConstraintLayoutBinding binding_chartPanel = ConstraintLayoutBinding.bind(chartPanel);

            id = ResourceIds.scrollReportFooterPanel;
            View footerPanel = ViewBindings.findChildViewById(rootView, id);
            if (footerPanel == null) {
                break missingId;
            }
            // Same pattern for the footer: the raw view is replaced by FooterPanelBinding's result
            // before the remaining text views are checked.
            FooterPanelBinding binding_footerPanel = FooterPanelBinding.bind(footerPanel);

            id = ResourceIds.scrollReportTextView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportTextView5;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportTextView6;
            TextView textView6 = ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }

            id = ResourceIds.scrollReportTextView7;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                break missingId;
            }

            // Reached only when every lookup succeeds; a root of any type other than
            // NestedScrollView throws ClassCastException at this cast.
            return new ScrollReportBinding((NestedScrollView) rootView, barrier, button, textView1,
                    textView2, textView3, imageView1, imageView2, binding_chartPanel,
                    binding_footerPanel, textView4, textView5, textView6, textView7);
        }
        // Example: with the footer panel present but textView6 absent, the checks stop at
        // textView6, id holds scrollReportTextView6, and textView7 is not checked at all.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

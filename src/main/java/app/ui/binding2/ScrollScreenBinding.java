/*
 * Gives typed access to the scroll_screen layout: a NestedScrollView root returned by getRoot, and
 * thirty-two public final fields. The fields cover text and image views, four ConstraintLayout
 * sections, four plain View fields, a Barrier and a Group. Only the three-argument inflate exists;
 * it builds the layout and passes the new root to bind. bind resolves each ID in a fixed order,
 * throws naming the first one not found, and otherwise fills the private constructor. Each ID is
 * searched in the whole subtree under the root, so a view inside one of the ConstraintLayout
 * sections is still exposed directly here.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

public final class ScrollScreenBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to NestedScrollView. It is private and returned by getRoot.
     */
    @NonNull
    private final NestedScrollView root;

    /**
     * A Barrier draws nothing. It sits at the outermost edge of the views it references, so views
     * constrained to it move when those views change size.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final ImageView arrowView;

    /**
     * A plain View, like topRule, middleRule and dividerView, so only View methods are available
     * on it without a cast.
     */
    @NonNull
    public final View bottomRule;

    @NonNull
    public final TextView captionView;

    /**
     * A ConstraintLayout section. Setting it GONE also hides every view inside it, including any
     * of this class's fields that it contains.
     */
    @NonNull
    public final ConstraintLayout chartLayout;

    @NonNull
    public final ImageView checkView;

    @NonNull
    public final ImageView glyphView;

    @NonNull
    public final ImageView iconView;

    /**
     * A Group draws nothing and only references other views. Changing its visibility applies to
     * all of them, so hiding it also hides whichever of these fields it references.
     */
    @NonNull
    public final Group infoGroup;

    @NonNull
    public final ConstraintLayout bodyLayout;

    @NonNull
    public final ConstraintLayout footerLayout;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView timeView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageView thumbView;

    @NonNull
    public final TextView unitView;

    @NonNull
    public final TextView valueView;

    @NonNull
    public final TextView detailView;

    @NonNull
    public final TextView hintView;

    @NonNull
    public final TextView labelView;

    @NonNull
    public final TextView noteView;

    /**
     * Typed as ImageView, so the view under scroll_screen_pulse must be an ImageView or a subclass
     * for bind to succeed.
     */
    @NonNull
    public final ImageView pulseView;

    @NonNull
    public final TextView rateView;

    @NonNull
    public final TextView statusView;

    @NonNull
    public final View middleRule;

    @NonNull
    public final TextView summaryView;

    @NonNull
    public final TextView dateView;

    @NonNull
    public final ImageView badgeView;

    @NonNull
    public final ImageView markerView;

    @NonNull
    public final View dividerView;

    @NonNull
    public final View topRule;

    /**
     * Parameter order follows the lookup order in bind, not the field order above. Fourteen
     * parameters are TextView, eight are ImageView, four are ConstraintLayout and four are plain
     * View, so swapping two of the same type in the call from bind would compile but put the wrong
     * view in a field.
     */
    private ScrollScreenBinding(@NonNull NestedScrollView root, @NonNull Barrier barrier,
            @NonNull TextView titleView, @NonNull ImageView iconView, @NonNull TextView subtitleView,
            @NonNull TextView valueView, @NonNull Group infoGroup, @NonNull TextView captionView,
            @NonNull ImageView thumbView, @NonNull ConstraintLayout headerLayout,
            @NonNull TextView detailView, @NonNull TextView summaryView, @NonNull ImageView badgeView,
            @NonNull TextView labelView, @NonNull TextView noteView, @NonNull ImageView markerView,
            @NonNull View dividerView, @NonNull ConstraintLayout bodyLayout,
            @NonNull ConstraintLayout footerLayout, @NonNull TextView statusView,
            @NonNull TextView hintView, @NonNull TextView unitView,
            @NonNull ConstraintLayout chartLayout, @NonNull ImageView arrowView,
            @NonNull ImageView checkView, @NonNull TextView timeView, @NonNull TextView dateView,
            @NonNull TextView rateView, @NonNull ImageView pulseView, @NonNull View topRule,
            @NonNull View middleRule, @NonNull View bottomRule, @NonNull ImageView glyphView) {
        this.root = root;
        this.barrier = barrier;
        this.titleView = titleView;
        this.iconView = iconView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.infoGroup = infoGroup;
        this.captionView = captionView;
        this.thumbView = thumbView;
        this.headerLayout = headerLayout;
        this.detailView = detailView;
        this.summaryView = summaryView;
        this.badgeView = badgeView;
        this.labelView = labelView;
        this.noteView = noteView;
        this.markerView = markerView;
        this.dividerView = dividerView;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.statusView = statusView;
        this.hintView = hintView;
        this.unitView = unitView;
        this.chartLayout = chartLayout;
        this.arrowView = arrowView;
        this.checkView = checkView;
        this.timeView = timeView;
        this.dateView = dateView;
        this.rateView = rateView;
        this.pulseView = pulseView;
        this.topRule = topRule;
        this.middleRule = middleRule;
        this.bottomRule = bottomRule;
        this.glyphView = glyphView;
    }

    /**
     * Returns the same instance on every call. After inflate it is the layout's own root, not the
     * parent passed in.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * The parent is passed with attachToRoot false only so LayoutInflater can build the root's
     * layout params from it. The root is then added by hand, since an attaching inflate would
     * return the parent and bind needs the layout root. With attachToParent false the caller adds
     * the root later.
     */
    @NonNull
    public static ScrollScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.scroll_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ViewGroup with all thirty-two IDs beneath it. findChildViewById searches
     * only below rootView, so its own ID is never matched, and a view that is not a ViewGroup
     * fails at the first lookup.
     */
    @NonNull
    public static ScrollScreenBinding bind(@NonNull View rootView) {
        // Updated before each lookup so the throw after the block can name the ID that was not
        // found.
        int id;
        // Every null result breaks here to the throw. Checks run in order and stop at the first
        // miss, so if both the summary and glyph views are absent, only the summary's ID is
        // reported.
        missingId: {
            id = R.id.scroll_screen_barrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.scroll_screen_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_subtitle;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_value;
            TextView valueView = ViewBindings.findChildViewById(rootView, id);
            if (valueView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_info_group;
            // The type comes from the assignment, so a view with this ID that is not a Group
            // throws ClassCastException here instead of breaking out.
            Group infoGroup = ViewBindings.findChildViewById(rootView, id);
            if (infoGroup == null) {
                break missingId;
            }

            id = R.id.scroll_screen_caption;
            TextView captionView = ViewBindings.findChildViewById(rootView, id);
            if (captionView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_thumb;
            ImageView thumbView = ViewBindings.findChildViewById(rootView, id);
            if (thumbView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_header;
            ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.scroll_screen_detail;
            TextView detailView = ViewBindings.findChildViewById(rootView, id);
            if (detailView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_summary;
            TextView summaryView = ViewBindings.findChildViewById(rootView, id);
            if (summaryView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_badge;
            ImageView badgeView = ViewBindings.findChildViewById(rootView, id);
            if (badgeView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_label;
            TextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_note;
            TextView noteView = ViewBindings.findChildViewById(rootView, id);
            if (noteView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_marker;
            ImageView markerView = ViewBindings.findChildViewById(rootView, id);
            if (markerView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_divider;
            // Assigned to plain View, so any view class with this ID matches, and this lookup
            // fails only when the ID is absent.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_body;
            ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout == null) {
                break missingId;
            }

            id = R.id.scroll_screen_footer;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.scroll_screen_status;
            TextView statusView = ViewBindings.findChildViewById(rootView, id);
            if (statusView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_hint;
            TextView hintView = ViewBindings.findChildViewById(rootView, id);
            if (hintView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_unit;
            TextView unitView = ViewBindings.findChildViewById(rootView, id);
            if (unitView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_chart;
            ConstraintLayout chartLayout = ViewBindings.findChildViewById(rootView, id);
            if (chartLayout == null) {
                break missingId;
            }

            id = R.id.scroll_screen_arrow;
            ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
            if (arrowView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_check;
            ImageView checkView = ViewBindings.findChildViewById(rootView, id);
            if (checkView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_time;
            TextView timeView = ViewBindings.findChildViewById(rootView, id);
            if (timeView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_date;
            TextView dateView = ViewBindings.findChildViewById(rootView, id);
            if (dateView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_rate;
            TextView rateView = ViewBindings.findChildViewById(rootView, id);
            if (rateView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_pulse;
            ImageView pulseView = ViewBindings.findChildViewById(rootView, id);
            if (pulseView == null) {
                break missingId;
            }

            id = R.id.scroll_screen_top_rule;
            View topRule = ViewBindings.findChildViewById(rootView, id);
            if (topRule == null) {
                break missingId;
            }

            id = R.id.scroll_screen_middle_rule;
            View middleRule = ViewBindings.findChildViewById(rootView, id);
            if (middleRule == null) {
                break missingId;
            }

            id = R.id.scroll_screen_bottom_rule;
            View bottomRule = ViewBindings.findChildViewById(rootView, id);
            if (bottomRule == null) {
                break missingId;
            }

            id = R.id.scroll_screen_glyph;
            ImageView glyphView = ViewBindings.findChildViewById(rootView, id);
            if (glyphView == null) {
                break missingId;
            }

            // Runs only after all thirty-two lookups succeed; a root that is not a
            // NestedScrollView throws ClassCastException at this cast. The arguments must keep the
            // constructor's order.
            return new ScrollScreenBinding((NestedScrollView) rootView, barrier, titleView,
                    iconView, subtitleView, valueView, infoGroup, captionView, thumbView,
                    headerLayout, detailView, summaryView, badgeView, labelView, noteView, markerView,
                    dividerView, bodyLayout, footerLayout, statusView, hintView, unitView, chartLayout,
                    arrowView, checkView, timeView, dateView, rateView, pulseView, topRule,
                    middleRule, bottomRule, glyphView);
        }
        // getResourceName returns the full package:type/entry form, for example a name ending in
        // :id/scroll_screen_glyph when only the last view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding is ever returned; the caller gets either every view or this
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

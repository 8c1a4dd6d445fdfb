/*
 * Gives typed access to the views of the button_panel layout: twenty-three child views held in
 * public final fields, plus the ConstraintLayout root returned by getRoot. inflate builds the
 * layout from its resource and passes the new root to bind. bind resolves each child ID in a fixed
 * order, stops at the first one it cannot find and throws with that ID's resource name, and
 * otherwise passes every view to the private constructor. bind is the only caller of that
 * constructor and checks each view first, so every field of a built object is non-null.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

public final class ButtonPanelBinding implements ViewBinding {
    /**
     * The view given to bind, cast to ConstraintLayout. It is kept private and exposed only
     * through getRoot, while all the public fields are views found beneath it.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout bodyLayout;

    @NonNull
    public final TextView captionView;

    @NonNull
    public final TextView dateView;

    @NonNull
    public final AppCompatTextView helpView;

    @NonNull
    public final TextView hintView;

    @NonNull
    public final TextView levelView;

    @NonNull
    public final AppCompatImageView arrowView;

    @NonNull
    public final AppCompatImageView badgeView;

    @NonNull
    public final AppCompatImageButton iconButton;

    @NonNull
    public final AppCompatImageView logoView;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final TextView rateView;

    @NonNull
    public final AppCompatImageView graphView;

    /**
     * Declared as plain View, so the lookup accepts any view class with this ID, and only View
     * methods are available without a cast.
     */
    @NonNull
    public final View rowDivider;

    @NonNull
    public final Button secondaryButton;

    /**
     * Holds the TextView found under R.id.button_panel_status. The constructor receives it as
     * statusView and stores it here, so code that needs the status text reads pulseView.
     */
    @NonNull
    public final TextView pulseView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView levelLabelView;

    @NonNull
    public final AppCompatImageView thumbView;

    @NonNull
    public final TextView timeView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView unitView;

    @NonNull
    public final TextView valueView;

    /**
     * Parameter order follows the lookup order in bind, not the field order above. Twelve
     * parameters are TextView, so swapping two of those arguments in the call from bind would
     * still compile but would put the wrong view in a field.
     */
    private ButtonPanelBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull Button primaryButton, @NonNull AppCompatImageButton iconButton,
            @NonNull Button secondaryButton, @NonNull TextView titleView,
            @NonNull AppCompatImageView logoView, @NonNull TextView subtitleView,
            @NonNull View rowDivider, @NonNull TextView captionView, @NonNull ConstraintLayout bodyLayout,
            @NonNull AppCompatImageView thumbView, @NonNull TextView valueView,
            @NonNull TextView unitView, @NonNull TextView levelLabelView,
            @NonNull AppCompatImageView badgeView, @NonNull TextView statusView,
            @NonNull AppCompatImageView arrowView, @NonNull TextView timeView,
            @NonNull TextView dateView, @NonNull TextView rateView, @NonNull TextView levelView,
            @NonNull TextView hintView, @NonNull AppCompatImageView graphView,
            @NonNull AppCompatTextView helpView) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.iconButton = iconButton;
        this.secondaryButton = secondaryButton;
        this.titleView = titleView;
        this.logoView = logoView;
        this.subtitleView = subtitleView;
        this.rowDivider = rowDivider;
        this.captionView = captionView;
        this.bodyLayout = bodyLayout;
        this.thumbView = thumbView;
        this.valueView = valueView;
        this.unitView = unitView;
        this.levelLabelView = levelLabelView;
        this.badgeView = badgeView;
        this.pulseView = statusView;
        this.arrowView = arrowView;
        this.timeView = timeView;
        this.dateView = dateView;
        this.rateView = rateView;
        this.levelView = levelView;
        this.hintView = hintView;
        this.graphView = graphView;
        this.helpView = helpView;
    }

    /**
     * Returns the same instance on every call: the view bind received, which after inflate is the
     * layout's own root rather than the parent.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflating with the parent but with attachToRoot false lets LayoutInflater build the root's
     * layout params from the parent while leaving the root detached. The root is then added by
     * hand, because an attaching inflate would return the parent instead of the layout root that
     * bind needs. With attachToParent false the root stays detached and the caller must add it.
     */
    @NonNull
    public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.button_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must hold every ID below among its descendants. ViewBindings.findChildViewById
     * searches only beneath rootView, so an ID on rootView itself never matches. A rootView that
     * is not a ViewGroup yields null and fails at the first lookup.
     */
    @NonNull
    public static ButtonPanelBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, once the block is left by break, it still holds the ID
        // of the view that was not found.
        int id;
        // A labeled block used as the single exit for every failure: a null result breaks to the
        // throw below, and only the return inside the block skips it. Checks run top to bottom and
        // stop at the first miss, so if both the title and help views are absent, only the title's
        // ID is reported.
        missingId: {
            id = R.id.button_panel_primary_button;
            // The generic return type is inferred from the assignment, so a view with this ID that
            // is not a Button fails here with ClassCastException rather than reaching the
            // missing-view error.
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.button_panel_icon_button;
            AppCompatImageButton iconButton = ViewBindings.findChildViewById(rootView, id);
            if (iconButton == null) {
                break missingId;
            }

            id = R.id.button_panel_secondary_button;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.button_panel_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.button_panel_logo;
            AppCompatImageView logoView = ViewBindings.findChildViewById(rootView, id);
            if (logoView == null) {
                break missingId;
            }

            id = R.id.button_panel_subtitle;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.button_panel_row_divider;
            View rowDivider = ViewBindings.findChildViewById(rootView, id);
            if (rowDivider == null) {
                break missingId;
            }

            id = R.id.button_panel_caption;
            TextView captionView = ViewBindings.findChildViewById(rootView, id);
            if (captionView == null) {
                break missingId;
            }

            id = R.id.button_panel_body;
            ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout == null) {
                break missingId;
            }

            id = R.id.button_panel_thumb;
            AppCompatImageView thumbView = ViewBindings.findChildViewById(rootView, id);
            if (thumbView == null) {
                break missingId;
            }

            id = R.id.button_panel_value;
            TextView valueView = ViewBindings.findChildViewById(rootView, id);
            if (valueView == null) {
                break missingId;
            }

            id = R.id.button_panel_unit;
            TextView unitView = ViewBindings.findChildViewById(rootView, id);
            if (unitView == null) {
                break missingId;
            }

            id = R.id.button_panel_level_label;
            TextView levelLabelView = ViewBindings.findChildViewById(rootView, id);
            if (levelLabelView == null) {
                break missingId;
            }

            id = R.id.button_panel_badge;
            AppCompatImageView badgeView = ViewBindings.findChildViewById(rootView, id);
            if (badgeView == null) {
                break missingId;
            }

            id = R.id.button_panel_status;
            TextView statusView = ViewBindings.findChildViewById(rootView, id);
            if (statusView == null) {
                break missingId;
            }

            id = R.id.button_panel_arrow;
            AppCompatImageView arrowView = ViewBindings.findChildViewById(rootView, id);
            if (arrowView == null) {
                break missingId;
            }

            id = R.id.button_panel_time;
            TextView timeView = ViewBindings.findChildViewById(rootView, id);
            if (timeView == null) {
                break missingId;
            }

            id = R.id.button_panel_date;
            TextView dateView = ViewBindings.findChildViewById(rootView, id);
            if (dateView == null) {
                break missingId;
            }

            id = R.id.button_panel_rate;
            TextView rateView = ViewBindings.findChildViewById(rootView, id);
            if (rateView == null) {
                break missingId;
            }

            id = R.id.button_panel_level;
            TextView levelView = ViewBindings.findChildViewById(rootView, id);
            if (levelView == null) {
                break missingId;
            }

            id = R.id.button_panel_hint;
            TextView hintView = ViewBindings.findChildViewById(rootView, id);
            if (hintView == null) {
                break missingId;
            }

            id = R.id.button_panel_graph;
            AppCompatImageView graphView = ViewBindings.findChildViewById(rootView, id);
            if (graphView == null) {
                break missingId;
            }

            id = R.id.button_panel_help;
            AppCompatTextView helpView = ViewBindings.findChildViewById(rootView, id);
            if (helpView == null) {
                break missingId;
            }

            // The cast runs only after all twenty-three lookups succeed, so a root that has every
            // ID but is not a ConstraintLayout throws ClassCastException here. The arguments must
            // match the constructor's parameter order exactly.
            return new ButtonPanelBinding((ConstraintLayout) rootView, primaryButton, iconButton,
                    secondaryButton, titleView, logoView, subtitleView, rowDivider, captionView,
                    bodyLayout, thumbView, valueView, unitView, levelLabelView, badgeView, statusView,
                    arrowView, timeView, dateView, rateView, levelView, hintView, graphView, helpView);
        }
        // getResourceName gives the full package:type/entry name, so a missing title appears as a
        // name ending in :id/button_panel_title.
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing is returned on failure, so a binding with only some of its views is never built.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

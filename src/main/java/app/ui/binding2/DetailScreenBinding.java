/*
 * Collects references to the detail screen's 27 named child views plus a nested binding for an
 * included section, all under a NestedScrollView root. inflate builds the tree from
 * LayoutIds2.detail_screen and passes its root to bind. bind runs 28 id lookups in a fixed order
 * and hands the section view to SectionBinding.bind. It builds the object only when every lookup
 * has returned a view, and callers then read the public fields, with getRoot yielding the scroll
 * view.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class DetailScreenBinding implements ViewBinding {
    /**
     * The view given to bind, cast to NestedScrollView; only getRoot exposes it.
     */
    private final NestedScrollView rootView;

    public final ImageView badgeImage;

    public final CardView infoCard;

    public final TextView titleText;

    public final TextView footerText;

    public final TextView notesText;

    public final TextView captionText;

    public final TextView rowThreeText;

    public final View separatorView;

    public final TextView rowOneText;

    public final TextView locationText;

    public final TextView valueText;

    public final TextView rowSixText;

    public final TextView rowTwoText;

    public final TextView extraText;

    public final FrameLayout contentFrame;

    public final TextView timeText;

    public final ConstraintLayout detailLayout;

    public final TextView summaryText;

    public final TextView rowFiveText;

    public final ImageView photoImage;

    public final TextView extraStatusText;

    public final TextView rowFourText;

    public final TextView statusText;

    public final TextView dateText;

    /**
     * A nested binding object rather than a view. It is produced by SectionBinding.bind from the
     * view found under ResourceIds.detail_section.
     */
    public final SectionBinding sectionBinding;

    public final TextView labelText;

    public final TextView badgeText;

    public final ImageView headerImage;

    /**
     * Takes twenty-nine positional parameters, most of them TextView, and their order follows
     * neither the field order nor the lookup order. Any edit must be matched by position in bind's
     * constructor call, or text fields will be silently swapped.
     */
    private DetailScreenBinding(@NonNull NestedScrollView rootView, @NonNull ImageView badgeImage,
            @NonNull CardView infoCard, @NonNull TextView titleText,
            @NonNull TextView footerText, @NonNull TextView notesText,
            @NonNull TextView captionText, @NonNull TextView rowThreeText,
            @NonNull View separatorView, @NonNull TextView rowOneText,
            @NonNull TextView locationText, @NonNull TextView valueText,
            @NonNull TextView rowSixText, @NonNull TextView rowTwoText,
            @NonNull TextView extraText, @NonNull FrameLayout contentFrame,
            @NonNull TextView timeText, @NonNull ConstraintLayout detailLayout,
            @NonNull TextView summaryText, @NonNull TextView rowFiveText,
            @NonNull ImageView photoImage, @NonNull TextView extraStatusText,
            @NonNull TextView rowFourText, @NonNull TextView statusText,
            @NonNull TextView dateText, @NonNull SectionBinding sectionBinding,
            @NonNull TextView labelText, @NonNull TextView badgeText,
            @NonNull ImageView headerImage) {
        // Each field is assigned once here and never again, so a binding stays tied to the tree it
        // was built from; bind is the only caller.
        this.rootView = rootView;
        this.badgeImage = badgeImage;
        this.infoCard = infoCard;
        this.titleText = titleText;
        this.footerText = footerText;
        this.notesText = notesText;
        this.captionText = captionText;
        this.rowThreeText = rowThreeText;
        this.separatorView = separatorView;
        this.rowOneText = rowOneText;
        this.locationText = locationText;
        this.valueText = valueText;
        this.rowSixText = rowSixText;
        this.rowTwoText = rowTwoText;
        this.extraText = extraText;
        this.contentFrame = contentFrame;
        this.timeText = timeText;
        this.detailLayout = detailLayout;
        this.summaryText = summaryText;
        this.rowFiveText = rowFiveText;
        this.photoImage = photoImage;
        this.extraStatusText = extraStatusText;
        this.rowFourText = rowFourText;
        this.statusText = statusText;
        this.dateText = dateText;
        this.sectionBinding = sectionBinding;
        this.labelText = labelText;
        this.badgeText = badgeText;
        this.headerImage = headerImage;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the inflated scroll root rather than parent;
        // parent, if given, only supplies layout params.
        View root = inflater.inflate(LayoutIds2.detail_screen, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailScreenBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // Breaking out of this block carries the failing id to the error path. For example, if
        // every view up to timeText is found but locationText is null, the break leaves id equal
        // to ResourceIds.detail_location_text and the message names that resource.
        missingId: {
            id = ResourceIds.detail_header_image;
            // Lookups start with the header image. The order matters only for which id is reported
            // when several children are absent.
            ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
            if (headerImage == null) {
                break missingId;
            }

            id = ResourceIds.detail_content_frame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = ResourceIds.detail_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.detail_section;
            // Fetched as a plain View because it is only handed on to the section's own binding
            // below.
            View sectionView = ViewBindings.findChildViewById(rootView, id);
            if (sectionView == null) {
                break missingId;
            }
            // Runs only after the section view is known to exist. If SectionBinding.bind throws,
            // that exception propagates from here, and none of the later ids is checked.
            SectionBinding sectionBinding = SectionBinding.bind(sectionView);

            id = ResourceIds.detail_date_text;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = ResourceIds.detail_time_text;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = ResourceIds.detail_location_text;
            TextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }

            id = ResourceIds.detail_notes_text;
            TextView notesText = ViewBindings.findChildViewById(rootView, id);
            if (notesText == null) {
                break missingId;
            }

            id = ResourceIds.detail_photo_image;
            ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
            if (photoImage == null) {
                break missingId;
            }

            id = ResourceIds.detail_label_text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = ResourceIds.detail_value_text;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ResourceIds.detail_layout;
            // findChildViewById is generic, so the ConstraintLayout type is checked at this
            // assignment. A view of another class under this id raises ClassCastException here
            // rather than at first use.
            ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailLayout == null) {
                break missingId;
            }

            id = ResourceIds.detail_extra_text;
            TextView extraText = ViewBindings.findChildViewById(rootView, id);
            if (extraText == null) {
                break missingId;
            }

            id = ResourceIds.detail_info_card;
            CardView infoCard = ViewBindings.findChildViewById(rootView, id);
            if (infoCard == null) {
                break missingId;
            }

            id = ResourceIds.detail_row_one_text;
            TextView rowOneText = ViewBindings.findChildViewById(rootView, id);
            if (rowOneText == null) {
                break missingId;
            }

            id = ResourceIds.detail_row_two_text;
            TextView rowTwoText = ViewBindings.findChildViewById(rootView, id);
            if (rowTwoText == null) {
                break missingId;
            }

            id = ResourceIds.detail_row_three_text;
            TextView rowThreeText = ViewBindings.findChildViewById(rootView, id);
            if (rowThreeText == null) {
                break missingId;
            }

            id = ResourceIds.detail_row_four_text;
            TextView rowFourText = ViewBindings.findChildViewById(rootView, id);
            if (rowFourText == null) {
                break missingId;
            }

            id = ResourceIds.detail_row_five_text;
            TextView rowFiveText = ViewBindings.findChildViewById(rootView, id);
            if (rowFiveText == null) {
                break missingId;
            }

            id = ResourceIds.detail_row_six_text;
            TextView rowSixText = ViewBindings.findChildViewById(rootView, id);
            if (rowSixText == null) {
                break missingId;
            }

            id = ResourceIds.detail_separator;
            // The separator is stored as a plain View, so any widget type under this id satisfies
            // the lookup.
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }

            id = ResourceIds.detail_badge_image;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = ResourceIds.detail_badge_text;
            TextView badgeText = ViewBindings.findChildViewById(rootView, id);
            if (badgeText == null) {
                break missingId;
            }

            id = ResourceIds.detail_caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = ResourceIds.detail_footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.detail_status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = ResourceIds.detail_extra_status_text;
            TextView extraStatusText = ViewBindings.findChildViewById(rootView, id);
            if (extraStatusText == null) {
                break missingId;
            }

            id = ResourceIds.detail_summary_text;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            // The root cast throws ClassCastException unless the root is a NestedScrollView. Like
            // the type checks on each child, it runs only once every lookup has passed.
            return new DetailScreenBinding((NestedScrollView) rootView, badgeImage, infoCard, titleText,
                    footerText, notesText, captionText, rowThreeText, separatorView, rowOneText,
                    locationText, valueText, rowSixText, rowTwoText, extraText, contentFrame, timeText,
                    detailLayout, summaryText, rowFiveText, photoImage, extraStatusText, rowFourText,
                    statusText, dateText, sectionBinding, labelText, badgeText, headerImage);
        }
        // Resolves the failing id to its package:type/entry name. getResourceName throws
        // Resources.NotFoundException for an id these resources do not define, which would replace
        // the intended message.
        String missingId = rootView.getResources().getResourceName(id);
        // An absent child is reported as a NullPointerException, so a caller that wants to handle
        // it must catch that type or a supertype.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

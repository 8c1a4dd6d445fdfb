/*
 * Binds a scrolling detail layout: an image, a title, a body text and four included sections, each
 * wrapped in its own TwoLabelBinding. bind finds each section's container by id and binds it as a
 * nested binding before moving on, so a missing container stops the whole bind. There is no
 * inflate method, so callers supply an existing tree with a NestedScrollView root.
 */
package app.ui.binding2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollDetailBinding4 implements ViewBinding {
    private final NestedScrollView rootView;

    public final AppCompatImageView imageView;

    /**
     * A nested binding for an included section. Its label views live on that object, not on this
     * one.
     */
    public final TwoLabelBinding sectionFour;

    public final TwoLabelBinding sectionOne;

    public final TwoLabelBinding sectionThree;

    public final TwoLabelBinding sectionTwo;

    public final AppCompatTextView titleText;

    public final AppCompatTextView bodyText;

    private ScrollDetailBinding4(NestedScrollView rootView, AppCompatImageView imageView,
            TwoLabelBinding sectionFour, TwoLabelBinding sectionOne, TwoLabelBinding sectionThree,
            TwoLabelBinding sectionTwo, AppCompatTextView titleText, AppCompatTextView bodyText) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.sectionFour = sectionFour;
        this.sectionOne = sectionOne;
        this.sectionThree = sectionThree;
        this.sectionTwo = sectionTwo;
        this.titleText = titleText;
        this.bodyText = bodyText;
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Sections are looked up in the order four, one, three, two, and this decides which id is
     * reported when several are absent. With sections one and two both missing, the error names
     * ResourceIds.scrollDetailSectionOne.
     */
    public static ScrollDetailBinding4 bind(View rootView) {
        // A missing view leaves the block with its id for the error below.
        int id;
        missingId: {
            id = ResourceIds.scrollDetailImage;
            AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailSectionFour;
            View sectionFour = ViewBindings.findChildViewById(rootView, id);
            if (sectionFour == null) {
                break missingId;
            }
            // Reached only for a non-null view. Anything TwoLabelBinding.bind throws leaves this
            // method directly and is not turned into the message below.
            TwoLabelBinding binding_sectionFour = TwoLabelBinding.bind(sectionFour);

            id = ResourceIds.scrollDetailSectionOne;
            View sectionOne = ViewBindings.findChildViewById(rootView, id);
            if (sectionOne == null) {
                break missingId;
            }
            TwoLabelBinding binding_sectionOne = TwoLabelBinding.bind(sectionOne);

            id = ResourceIds.scrollDetailSectionThree;
            View sectionThree = ViewBindings.findChildViewById(rootView, id);
            if (sectionThree == null) {
                break missingId;
            }
            TwoLabelBinding binding_sectionThree = TwoLabelBinding.bind(sectionThree);

            id = ResourceIds.scrollDetailSectionTwo;
            View sectionTwo = ViewBindings.findChildViewById(rootView, id);
            if (sectionTwo == null) {
                break missingId;
            }
            TwoLabelBinding binding_sectionTwo = TwoLabelBinding.bind(sectionTwo);

            id = ResourceIds.scrollDetailTitleText;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.scrollDetailBodyText;
            AppCompatTextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            // The cast needs a NestedScrollView root and runs only after every lookup and nested
            // bind has succeeded.
            return new ScrollDetailBinding4((NestedScrollView) rootView, imageView,
                    binding_sectionFour, binding_sectionOne, binding_sectionThree, binding_sectionTwo,
                    titleText, bodyText);
        }
        // Reached only through a break, with id holding the first container or view id that was
        // not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Gives typed access to the seventeen named children of a scrolling form layout: three text
 * inputs, two buttons, three images, six text views, a card and two plain views. inflate builds
 * the tree from LayoutIds2.scroll_form and passes its root to bind. bind checks every id in a
 * fixed order and returns a binding only when all of them resolve. The first absent child ends
 * binding with an exception naming its resource.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ScrollFormBinding implements ViewBinding {
    /**
     * The view given to bind, cast to NestedScrollView; only getRoot exposes it.
     */
    private final NestedScrollView rootView;

    public final Button cancelButton;

    public final Button confirmButton;

    public final CardView cardView;

    public final EditText emailInput;

    public final TextView footerText;

    public final ImageView iconImage;

    public final TextView bodyText;

    public final TextView captionText;

    /**
     * Typed as View, as is spacerView, so any widget under their ids passes the lookup.
     */
    public final View dividerView;

    public final EditText phoneInput;

    public final TextView subtitleText;

    public final TextView titleText;

    public final ImageView thumbnailImage;

    public final ImageView avatarImage;

    public final TextView statusText;

    public final EditText nameInput;

    public final View spacerView;

    /**
     * Parameters follow neither field order nor lookup order. The three EditText and six TextView
     * arguments are matched only by position, so a reordering that compiles can still assign the
     * phone input to the nameInput field.
     */
    private ScrollFormBinding(@NonNull NestedScrollView rootView, @NonNull Button cancelButton,
            @NonNull Button confirmButton, @NonNull CardView cardView, @NonNull EditText emailInput,
            @NonNull TextView footerText, @NonNull ImageView iconImage, @NonNull TextView bodyText,
            @NonNull TextView captionText, @NonNull View dividerView, @NonNull EditText phoneInput,
            @NonNull TextView subtitleText, @NonNull TextView titleText,
            @NonNull ImageView thumbnailImage, @NonNull ImageView avatarImage,
            @NonNull TextView statusText, @NonNull EditText nameInput, @NonNull View spacerView) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.cardView = cardView;
        this.emailInput = emailInput;
        this.footerText = footerText;
        this.iconImage = iconImage;
        this.bodyText = bodyText;
        this.captionText = captionText;
        this.dividerView = dividerView;
        this.phoneInput = phoneInput;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.thumbnailImage = thumbnailImage;
        this.avatarImage = avatarImage;
        this.statusText = statusText;
        this.nameInput = nameInput;
        this.spacerView = spacerView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so that inflate returns the form's own root. The
        // separate addView keeps that root as bind's argument even when attaching.
        View root = inflater.inflate(LayoutIds2.scroll_form, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollFormBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // Each failed check breaks here with id still set to the id just tried. For example, if
        // the two buttons and the card are present but emailInput is absent, the error names the
        // resource behind ResourceIds.form_email_input, and nameInput and phoneInput are never
        // looked up.
        missingId: {
            id = ResourceIds.form_cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = ResourceIds.form_confirm_button;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = ResourceIds.form_card;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = ResourceIds.form_email_input;
            // findChildViewById is generic, so the EditText type is checked at this assignment. A
            // view of another class under this id raises ClassCastException here, not the
            // missing-view error.
            EditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = ResourceIds.form_name_input;
            EditText nameInput = ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = ResourceIds.form_phone_input;
            EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = ResourceIds.form_avatar_image;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = ResourceIds.form_thumbnail_image;
            ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = ResourceIds.form_icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.form_divider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = ResourceIds.form_spacer;
            View spacerView = ViewBindings.findChildViewById(rootView, id);
            if (spacerView == null) {
                break missingId;
            }

            id = ResourceIds.form_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.form_subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.form_body_text;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = ResourceIds.form_caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = ResourceIds.form_footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.form_status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // Reached only when all seventeen lookups succeed; the NestedScrollView cast then
            // throws ClassCastException for any other root type.
            return new ScrollFormBinding((NestedScrollView) rootView, cancelButton, confirmButton,
                    cardView, emailInput, footerText, iconImage, bodyText, captionText, dividerView,
                    phoneInput, subtitleText, titleText, thumbnailImage, avatarImage, statusText,
                    nameInput, spacerView);
        }
        // getResourceName gives a package:type/entry string and throws Resources.NotFoundException
        // for an id these resources lack.
        String missingId = rootView.getResources().getResourceName(id);
        // Because of the labeled break, this throw is the only exit from bind besides the return
        // inside the block.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

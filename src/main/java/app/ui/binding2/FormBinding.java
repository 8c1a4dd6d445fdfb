/*
 * Binds the form layout, a ConstraintLayout root with 40 required child views: text inputs,
 * labels, a row of images, three nested sections, a card, a spinner, a divider and thirteen info
 * text views. inflate creates the tree from LayoutIds2.form and passes the root straight to bind.
 * bind looks up each child by id in a fixed sequence; the first miss ends the sequence and
 * produces an exception that names that id's resource. When every lookup succeeds, the private
 * constructor stores each view in a public final field. No field is written again after
 * construction.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class FormBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final CardView card;

  /**
   * Holds one of four EditText inputs; the binding only exposes the view, and reading or checking
   * its text is left to the caller.
   */
  @NonNull
  public final EditText dobInput;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView imageFive;

  @NonNull
  public final ImageView imageFour;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageThree;

  @NonNull
  public final ImageView imageTwo;

  /**
   * Found under ResourceIds.icon, the same id the card item binding uses for its image, so both
   * layouts resolve the shared id.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final EditText idInput;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final EditText surnameInput;

  @NonNull
  public final ConstraintLayout sectionOne;

  @NonNull
  public final ConstraintLayout sectionThree;

  @NonNull
  public final ConstraintLayout sectionTwo;

  /**
   * Kept as a Spinner because bind casts it to that class; the binding sets no adapter or
   * selection on it.
   */
  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView footerText;

  /**
   * Typed as plain View because bind does no cast on this lookup; any view class carrying the
   * divider id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  /**
   * infoText1 through infoText13 are looked up one after another in numeric order; when several
   * are missing, only the lowest-numbered one is reported.
   */
  @NonNull
  public final TextView infoText1;

  @NonNull
  public final TextView infoText10;

  @NonNull
  public final TextView infoText11;

  @NonNull
  public final TextView infoText12;

  @NonNull
  public final TextView infoText13;

  @NonNull
  public final TextView infoText2;

  @NonNull
  public final TextView infoText3;

  @NonNull
  public final TextView infoText4;

  @NonNull
  public final TextView infoText5;

  @NonNull
  public final TextView infoText6;

  @NonNull
  public final TextView infoText7;

  @NonNull
  public final TextView infoText8;

  @NonNull
  public final TextView infoText9;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView timeText;

  /**
   * Parameters follow bind's lookup order, not field declaration order. Most share TextView,
   * ImageView or EditText, so a swapped pair in the call would still compile and wire a field to
   * the wrong view without any error.
   */
  private FormBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull EditText nameInput, @NonNull EditText surnameInput, @NonNull EditText dobInput,
      @NonNull EditText idInput, @NonNull TextView labelOne, @NonNull TextView labelTwo,
      @NonNull ImageView imageOne, @NonNull ImageView imageTwo, @NonNull ImageView imageThree,
      @NonNull ImageView imageFour, @NonNull ImageView imageFive,
      @NonNull ConstraintLayout sectionOne, @NonNull ConstraintLayout sectionTwo,
      @NonNull ConstraintLayout sectionThree, @NonNull TextView headerText, @NonNull CardView card,
      @NonNull TextView captionText, @NonNull TextView subtitleText, @NonNull TextView hintText,
      @NonNull TextView noteText, @NonNull TextView statusText, @NonNull View divider,
      @NonNull TextView footerText, @NonNull TextView timeText, @NonNull Spinner spinner,
      @NonNull ImageView badge, @NonNull TextView infoText1, @NonNull TextView infoText2,
      @NonNull TextView infoText3, @NonNull TextView infoText4, @NonNull TextView infoText5,
      @NonNull TextView infoText6, @NonNull TextView infoText7, @NonNull TextView infoText8,
      @NonNull TextView infoText9, @NonNull TextView infoText10, @NonNull TextView infoText11,
      @NonNull TextView infoText12, @NonNull TextView infoText13) {
    // Each assignment copies a parameter of the same name into its field; the constructor does no
    // checks because bind has already ruled out null for every argument.
    this.rootView = rootView;
    this.icon = icon;
    this.nameInput = nameInput;
    this.surnameInput = surnameInput;
    this.dobInput = dobInput;
    this.idInput = idInput;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.imageFour = imageFour;
    this.imageFive = imageFive;
    this.sectionOne = sectionOne;
    this.sectionTwo = sectionTwo;
    this.sectionThree = sectionThree;
    this.headerText = headerText;
    this.card = card;
    this.captionText = captionText;
    this.subtitleText = subtitleText;
    this.hintText = hintText;
    this.noteText = noteText;
    this.statusText = statusText;
    this.divider = divider;
    this.footerText = footerText;
    this.timeText = timeText;
    this.spinner = spinner;
    this.badge = badge;
    this.infoText1 = infoText1;
    this.infoText2 = infoText2;
    this.infoText3 = infoText3;
    this.infoText4 = infoText4;
    this.infoText5 = infoText5;
    this.infoText6 = infoText6;
    this.infoText7 = infoText7;
    this.infoText8 = infoText8;
    this.infoText9 = infoText9;
    this.infoText10 = infoText10;
    this.infoText11 = infoText11;
    this.infoText12 = infoText12;
    this.infoText13 = infoText13;
  }

  /**
   * No public field holds the root; it is reachable only through this method, typed as
   * ConstraintLayout, which matches bind's cast.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets parent so the root takes parent's layout params, but attach is false;
    // addView below does the attaching when asked, which fails if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(LayoutIds2.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBinding bind(@NonNull View rootView) {
    // id is the single piece of state shared between the lookups and the error path: each step
    // writes it before searching, so after any break it holds the id that came back null.
    int id;
    missingId: {
      // The lookup order set by these steps decides which missing view is reported. For example,
      // if both form_name_input and form_spinner are absent, the message names form_name_input,
      // because the block stops before the spinner is looked up.
      id = ResourceIds.icon;
      // A view found under an id but of another class fails its cast with ClassCastException,
      // which escapes bind directly rather than producing the missing-view message.
      ImageView icon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The four EditText inputs are resolved back to back; each needs its own id because
      // findChildViewById returns a single view per id.
      id = ResourceIds.form_name_input;
      EditText nameInput = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = ResourceIds.form_surname_input;
      EditText surnameInput = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (surnameInput == null) {
        break missingId;
      }

      id = ResourceIds.form_dob_input;
      EditText dobInput = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dobInput == null) {
        break missingId;
      }

      id = ResourceIds.form_id_input;
      EditText idInput = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (idInput == null) {
        break missingId;
      }

      id = ResourceIds.form_label_one;
      TextView labelOne = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.form_label_two;
      TextView labelTwo = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      // The five images are looked up one, two, three, four, five, matching the constructor's
      // argument order.
      id = ResourceIds.form_image_one;
      ImageView imageOne = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = ResourceIds.form_image_two;
      ImageView imageTwo = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = ResourceIds.form_image_three;
      ImageView imageThree = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      id = ResourceIds.form_image_four;
      ImageView imageFour = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageFour == null) {
        break missingId;
      }

      id = ResourceIds.form_image_five;
      ImageView imageFive = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageFive == null) {
        break missingId;
      }

      // The three section layouts are ConstraintLayouts nested inside the root; they are found by
      // id like any other child and are separate from the root.
      id = ResourceIds.form_section_one;
      ConstraintLayout sectionOne = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }

      id = ResourceIds.form_section_two;
      ConstraintLayout sectionTwo = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      id = ResourceIds.form_section_three;
      ConstraintLayout sectionThree = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }

      id = ResourceIds.form_header_text;
      TextView headerText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The CardView is looked up like the other children; its own contents are not bound here.
      id = ResourceIds.form_card;
      CardView card = (CardView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = ResourceIds.form_caption_text;
      TextView captionText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.form_subtitle_text;
      TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.form_hint_text;
      TextView hintText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.form_note_text;
      TextView noteText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.form_status_text;
      TextView statusText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // No cast is applied here, so this lookup can fail only through a null result, never through
      // ClassCastException.
      id = ResourceIds.form_divider;
      View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.form_footer_text;
      TextView footerText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ResourceIds.form_time_text;
      TextView timeText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The spinner lookup falls between the text views and the badge, so its absence hides any
      // missing badge or info text from the message.
      id = ResourceIds.form_spinner;
      Spinner spinner = (Spinner) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = ResourceIds.form_badge;
      ImageView badge = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_1;
      TextView infoText1 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText1 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_2;
      TextView infoText2 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText2 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_3;
      TextView infoText3 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText3 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_4;
      TextView infoText4 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText4 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_5;
      TextView infoText5 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText5 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_6;
      TextView infoText6 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText6 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_7;
      TextView infoText7 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText7 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_8;
      TextView infoText8 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText8 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_9;
      TextView infoText9 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText9 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_10;
      TextView infoText10 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText10 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_11;
      TextView infoText11 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText11 == null) {
        break missingId;
      }

      id = ResourceIds.form_info_text_12;
      TextView infoText12 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText12 == null) {
        break missingId;
      }

      // The last lookup; passing this check means all 40 lookups returned non-null and
      // construction can go ahead.
      id = ResourceIds.form_info_text_13;
      TextView infoText13 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoText13 == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only here, after every lookup, so a wrong root
      // class surfaces only when all children were found.
      return new FormBinding((ConstraintLayout) rootView, icon, nameInput, surnameInput, dobInput,
          idInput, labelOne, labelTwo, imageOne, imageTwo, imageThree, imageFour, imageFive,
          sectionOne, sectionTwo, sectionThree, headerText, card, captionText, subtitleText,
          hintText, noteText, statusText, divider, footerText, timeText, spinner, badge,
          infoText1, infoText2, infoText3, infoText4, infoText5, infoText6, infoText7, infoText8,
          infoText9, infoText10, infoText11, infoText12, infoText13);
    }
    // getResourceName maps the int id to its package:type/entry name, which is appended to the
    // fixed prefix of the thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

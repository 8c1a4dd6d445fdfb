/*
 * Exposes the twenty-three child views of a scrolling detail layout as non-null fields on one
 * object: a title, subtitle and caption, an action button, a content layout, and nine icon and
 * label pairs. inflate creates the tree from its layout resource and always delegates to bind.
 * bind looks up every required child and aborts with an exception naming the first absent id. Only
 * when all are found does it call the private constructor. Fields are final and public, so callers
 * read them directly and never query the tree again.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailScrollBinding implements ViewBinding {
  /**
   * This is the view passed to bind, narrowed to NestedScrollView, and getRoot returns it.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView captionText;

  /**
   * Apart from the root, this is the only container exposed. It is looked up after the sixth icon,
   * so a layout missing both this view and the seventh icon reports this id.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView eighthLabel;

  @NonNull
  public final ImageView eighthIcon;

  @NonNull
  public final TextView fifthLabel;

  @NonNull
  public final ImageView fifthIcon;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final TextView fourthLabel;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final TextView ninthLabel;

  @NonNull
  public final ImageView ninthIcon;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView seventhLabel;

  @NonNull
  public final ImageView seventhIcon;

  @NonNull
  public final TextView sixthLabel;

  @NonNull
  public final ImageView sixthIcon;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters run in the same order as the field declarations, which differs from the order in
   * which bind finds the views. Any call must match this order exactly, since most neighbouring
   * parameters share a type.
   */
  private DetailScrollBinding(@NonNull NestedScrollView rootView, @NonNull Button actionButton,
      @NonNull TextView captionText, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView eighthLabel, @NonNull ImageView eighthIcon, @NonNull TextView fifthLabel,
      @NonNull ImageView fifthIcon, @NonNull TextView firstLabel, @NonNull ImageView firstIcon,
      @NonNull TextView fourthLabel, @NonNull ImageView fourthIcon, @NonNull TextView ninthLabel,
      @NonNull ImageView ninthIcon, @NonNull TextView secondLabel, @NonNull ImageView secondIcon,
      @NonNull TextView seventhLabel, @NonNull ImageView seventhIcon, @NonNull TextView sixthLabel,
      @NonNull ImageView sixthIcon, @NonNull TextView subtitleText, @NonNull TextView thirdLabel,
      @NonNull ImageView thirdIcon, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.captionText = captionText;
    this.contentLayout = contentLayout;
    this.eighthLabel = eighthLabel;
    this.eighthIcon = eighthIcon;
    this.fifthLabel = fifthLabel;
    this.fifthIcon = fifthIcon;
    this.firstLabel = firstLabel;
    this.firstIcon = firstIcon;
    this.fourthLabel = fourthLabel;
    this.fourthIcon = fourthIcon;
    this.ninthLabel = ninthLabel;
    this.ninthIcon = ninthIcon;
    this.secondLabel = secondLabel;
    this.secondIcon = secondIcon;
    this.seventhLabel = seventhLabel;
    this.seventhIcon = seventhIcon;
    this.sixthLabel = sixthLabel;
    this.sixthIcon = sixthIcon;
    this.subtitleText = subtitleText;
    this.thirdLabel = thirdLabel;
    this.thirdIcon = thirdIcon;
    this.titleText = titleText;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attachment is handled separately below, so
    // the result is always the inflated root that bind expects.
    View root = inflater.inflate(LayoutIds2.detail_scroll, parent, false);
    if (attachToParent) {
      // Attachment needs a non-null parent. The view is appended as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailScrollBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      // Lookups run from the header texts and button to icons one to six, the content layout,
      // icons seven to nine, and finally labels one to nine. This order decides which id the
      // exception names when several views are absent. For example, if the caption text and the
      // ninth label are both missing, the message names the caption, because it is checked third.
      id = ResourceIds.detail_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.detail_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.detail_caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.detail_action_button;
      // findChildViewById is generic, so the declared type of the variable fixes the cast. A view
      // with this id that is not a Button fails with ClassCastException instead of reaching the
      // missing-id path.
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.detail_first_icon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_third_icon;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_fourth_icon;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_fifth_icon;
      ImageView fifthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_sixth_icon;
      ImageView sixthIcon = ViewBindings.findChildViewById(rootView, id);
      if (sixthIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.detail_seventh_icon;
      ImageView seventhIcon = ViewBindings.findChildViewById(rootView, id);
      if (seventhIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_eighth_icon;
      ImageView eighthIcon = ViewBindings.findChildViewById(rootView, id);
      if (eighthIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_ninth_icon;
      ImageView ninthIcon = ViewBindings.findChildViewById(rootView, id);
      if (ninthIcon == null) {
        break missingId;
      }

      id = ResourceIds.detail_first_label;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_second_label;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_third_label;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_fourth_label;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_fifth_label;
      TextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fifthLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_sixth_label;
      TextView sixthLabel = ViewBindings.findChildViewById(rootView, id);
      if (sixthLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_seventh_label;
      TextView seventhLabel = ViewBindings.findChildViewById(rootView, id);
      if (seventhLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_eighth_label;
      TextView eighthLabel = ViewBindings.findChildViewById(rootView, id);
      if (eighthLabel == null) {
        break missingId;
      }

      id = ResourceIds.detail_ninth_label;
      TextView ninthLabel = ViewBindings.findChildViewById(rootView, id);
      if (ninthLabel == null) {
        break missingId;
      }

      // The root must itself be a NestedScrollView, or this cast throws. The twenty-three children
      // go in constructor order, which differs from the lookup order above.
      return new DetailScrollBinding((NestedScrollView) rootView, actionButton, captionText,
          contentLayout, eighthLabel, eighthIcon, fifthLabel, fifthIcon, firstLabel, firstIcon,
          fourthLabel, fourthIcon, ninthLabel, ninthIcon, secondLabel, secondIcon, seventhLabel,
          seventhIcon, sixthLabel, sixthIcon, subtitleText, thirdLabel, thirdIcon, titleText);
    }
    // Each step writes id just before its lookup, and the block is left at the first null. So id
    // here is exactly the failed one, and getResourceName turns it into its readable package, type
    // and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here stops a layout that lacks a required child from producing a binding with a null
    // field that would only break later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a profile card laid out in a ConstraintLayout: an avatar, a SimpleDraweeView photo, four
 * more icons, eight text views, an action button, an inner content layout and two dividers.
 * inflate builds it from LayoutIds2.profileCard, and bind checks all eighteen children in order,
 * building the binding only when none is missing. Several of these ids are also looked up by
 * ActionPanelBinding under different field names, so a change to one of those ids applies to both
 * bindings.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ProfileCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final SimpleDraweeView photo;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final ImageView topIcon;

  @NonNull
  public final ImageView bottomIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  /**
   * Nineteen parameters, the root first, in the same order in which bind looks up the children.
   */
  private ProfileCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull TextView name, @NonNull SimpleDraweeView photo, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull ImageView topIcon, @NonNull ImageView bottomIcon,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView dateText,
      @NonNull TextView timeText, @NonNull TextView distanceText, @NonNull TextView ratingText,
      @NonNull TextView countText, @NonNull Button actionButton,
      @NonNull ConstraintLayout contentLayout, @NonNull View topDivider,
      @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.name = name;
    this.photo = photo;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.topIcon = topIcon;
    this.bottomIcon = bottomIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.distanceText = distanceText;
    this.ratingText = ratingText;
    this.countText = countText;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so bind receives the card's own root; parent is used for
    // layout params and, when attachToParent is true, must be non-null for addView.
    View root = inflater.inflate(LayoutIds2.profileCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileCardBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      // The avatar comes from ResourceIds.iconImage and the name from ResourceIds.headerText, the
      // same ids that ActionPanelBinding stores as leadIcon and titleText.
      id = ResourceIds.iconImage;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.headerText;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = ResourceIds.photo;
      // photo must be a SimpleDraweeView. A plain ImageView with this id fails with
      // ClassCastException at this assignment, not through the null branch.
      SimpleDraweeView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = ResourceIds.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      // Field names do not follow the ids here: primaryIcon, secondaryIcon and tertiaryIcon fill
      // rightIcon, topIcon and bottomIcon respectively.
      id = ResourceIds.primaryIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = ResourceIds.secondaryIcon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = ResourceIds.tertiaryIcon;
      ImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      // firstLabel, secondLabel, thirdLabel and fourthLabel feed titleText, timeText, ratingText
      // and countText. They are interleaved with subtitleText, dateText and distanceText, which
      // have ids of their own.
      id = ResourceIds.firstLabel;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.secondLabel;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = ResourceIds.thirdLabel;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = ResourceIds.fourthLabel;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // The button has its own id, profileActionButton, separate from the one ActionPanelBinding
      // uses for its button.
      id = ResourceIds.profileActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      // contentLayout is a nested ConstraintLayout, distinct from the root that getRoot returns.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // bottomDivider is checked last, so the message names it only when every other view was
      // found.
      id = ResourceIds.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The cast requires the card root to be a ConstraintLayout and is reached only after all
      // eighteen lookups succeed.
      return new ProfileCardBinding((ConstraintLayout) rootView, avatar, name, photo, leftIcon,
          rightIcon, topIcon, bottomIcon, titleText, subtitleText, dateText, timeText, distanceText,
          ratingText, countText, actionButton, contentLayout, topDivider, bottomDivider);
    }
    // For example, if both photo and leftIcon are absent, id still holds ResourceIds.photo from
    // the first failed lookup, so that name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

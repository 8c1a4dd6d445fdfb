/*
 * Binds a progress card, rooted at a ConstraintLayout, to an avatar image, a close button, title
 * and subtitle texts, two buttons, a linear progress indicator, two detail texts and a barrier.
 * inflate loads the progress_card layout and feeds its root to bind. bind checks ten child ids in
 * a fixed order and throws a NullPointerException naming the first missing one. contentLayout is
 * not a child but the root itself, so it and getRoot return the same ConstraintLayout.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ProgressCardBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarImage;

  /**
   * Points at the root, not at a child; it is filled by a cast in bind.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton tertiaryButton;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final AppCompatTextView detailTextOne;

  @NonNull
  public final AppCompatTextView detailTextTwo;

  @NonNull
  public final Barrier bottomBarrier;

  private ProgressCardBinding2(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView avatarImage, @NonNull ConstraintLayout contentLayout,
      @NonNull AppCompatImageButton closeButton, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView subtitleText, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton tertiaryButton, @NonNull LinearProgressIndicator progressIndicator,
      @NonNull AppCompatTextView detailTextOne, @NonNull AppCompatTextView detailTextTwo,
      @NonNull Barrier bottomBarrier) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.contentLayout = contentLayout;
    this.closeButton = closeButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.primaryButton = primaryButton;
    this.tertiaryButton = tertiaryButton;
    this.progressIndicator = progressIndicator;
    this.detailTextOne = detailTextOne;
    this.detailTextTwo = detailTextTwo;
    this.bottomBarrier = bottomBarrier;
  }

  @NonNull
  public static ProgressCardBinding2 bind(@NonNull View rootView) {
    // Set before every lookup; when a break leaves the block it still holds the id that failed,
    // which the message then uses.
    int id;
    // Leaving the block early means the view with this id is missing.
    missingId: {
      id = ResourceIds.progress_avatar;
      SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      // This cast runs before the remaining lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException here even if later children are present. A missing
      // progress_avatar is reported before any cast.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ResourceIds.progress_close_button;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResourceIds.progress_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.progress_subtitle;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.progress_primary_button;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ResourceIds.progress_tertiary_button;
      MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = ResourceIds.progress_indicator;
      LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = ResourceIds.progress_detail_one;
      AppCompatTextView detailTextOne = ViewBindings.findChildViewById(rootView, id);
      if (detailTextOne == null) {
        break missingId;
      }

      id = ResourceIds.progress_detail_two;
      AppCompatTextView detailTextTwo = ViewBindings.findChildViewById(rootView, id);
      if (detailTextTwo == null) {
        break missingId;
      }

      // The barrier is checked last; if only it is absent, all nine earlier lookups succeed and
      // the error names id/progress_bottom_barrier.
      id = ResourceIds.progress_bottom_barrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      // The root is cast again for rootView, giving the same object as contentLayout.
      return new ProgressCardBinding2((ConstraintLayout) rootView, avatarImage, contentLayout,
          closeButton, titleText, subtitleText, primaryButton, tertiaryButton, progressIndicator,
          detailTextOne, detailTextTwo, bottomBarrier);
    }
    // getResourceName yields the full package:type/entry name of the missing id, and the resulting
    // NullPointerException reaches the caller of bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ProgressCardBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card's own root even when a parent is given;
    // the parent only supplies layout params. When attachToParent is true the root is added by
    // hand, so the parent must not be null.
    View root = inflater.inflate(LayoutIds2.progress_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}

/*
 * Binds the animation layout: a ConstraintLayout root containing an AcKitAnimationView, title and
 * subtitle text views, and an included detail block bound through ButtonLayoutBinding. inflate
 * builds the tree and passes it to bind. bind resolves the four children in a fixed order and
 * throws on the first one that is absent.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.common.ui.AcKitAnimationView;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class AnimationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AcKitAnimationView animationView;

  /**
   * Holds the included block with its detail button. That block's root must itself be a
   * ConstraintLayout, because ButtonLayoutBinding.bind casts it.
   */
  @NonNull
  public final ButtonLayoutBinding detail;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialTextView subtitleText;

  private AnimationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AcKitAnimationView animationView, @NonNull MaterialTextView titleText,
      @NonNull MaterialTextView subtitleText, @NonNull ButtonLayoutBinding detail) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.detail = detail;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only contributes layout params. Attaching is done by addView below, which needs
    // a non-null parent.
    View root = inflater.inflate(sdk.ekg.R.layout.animation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnimationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.animationView;
      AcKitAnimationView animationView =
          (AcKitAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.titleText;
      MaterialTextView titleText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      MaterialTextView subtitleText =
          (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.detail;
      View detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }
      // The detail block's own button is resolved here. If it is absent, ButtonLayoutBinding.bind
      // throws after the three views above have already been found.
      ButtonLayoutBinding binding_detail = ButtonLayoutBinding.bind(detail);

      return new AnimationBinding((ConstraintLayout) rootView, animationView, titleText,
          subtitleText, binding_detail);
    }
    // Reached only by a break, so id names the lookup that failed; for example, subtitleText if
    // the subtitle view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

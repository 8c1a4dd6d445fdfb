/*
 * Binds the photo card layout, a NestedScrollView whose content holds an ImageView, a
 * SimpleDraweeView, two Guidelines, a Button and two TextViews. Either inflate overload inflates
 * LayoutIds2.photoCard detached, optionally adds it to a parent, then calls bind. bind looks up
 * the seven children in a fixed order and keeps them in final fields. The first child not found
 * ends bind with a NullPointerException carrying that ID's resource name.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.facebook.drawee.view.SimpleDraweeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhotoCardBinding2 implements ViewBinding {
  private final NestedScrollView root;

  public final ImageView headerImage;

  public final TextView photoCaptionText;

  public final SimpleDraweeView photoCover;

  /**
   * Guidelines are ConstraintLayout helpers but still Views with IDs, so the same lookup finds
   * them.
   */
  public final Guideline startGuide;

  public final Guideline endGuide;

  public final Button primaryButton;

  public final TextView titleText;

  private PhotoCardBinding2(@NonNull NestedScrollView rootView, @NonNull ImageView headerImage,
      @NonNull TextView photoCaptionText, @NonNull SimpleDraweeView photoCover,
      @NonNull Guideline startGuide, @NonNull Guideline endGuide, @NonNull Button primaryButton,
      @NonNull TextView titleText) {
    this.root = rootView;
    this.headerImage = headerImage;
    this.photoCaptionText = photoCaptionText;
    this.photoCover = photoCover;
    this.startGuide = startGuide;
    this.endGuide = endGuide;
    this.primaryButton = primaryButton;
    this.titleText = titleText;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static PhotoCardBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.headerImage;
      // NestedScrollView accepts only one direct child, so every lookup here searches that child's
      // subtree.
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = ResourceIds.photoCaptionText;
      TextView photoCaptionText = ViewBindings.findChildViewById(rootView, id);
      if (photoCaptionText == null) {
        break missingId;
      }

      id = ResourceIds.photoCover;
      SimpleDraweeView photoCover = ViewBindings.findChildViewById(rootView, id);
      if (photoCover == null) {
        break missingId;
      }

      id = ResourceIds.startGuide;
      Guideline startGuide = ViewBindings.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = ResourceIds.endGuide;
      Guideline endGuide = ViewBindings.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = ResourceIds.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Argument order must match the constructor: startGuide and endGuide share a type, as do
      // photoCaptionText and titleText, so a swap would still compile.
      return new PhotoCardBinding2((NestedScrollView) rootView, headerImage, photoCaptionText,
          photoCover, startGuide, endGuide, primaryButton, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PhotoCardBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoCardBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's layout params here; attachment happens below, so
    // bind always receives the layout's own root.
    View root = inflater.inflate(LayoutIds2.photoCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

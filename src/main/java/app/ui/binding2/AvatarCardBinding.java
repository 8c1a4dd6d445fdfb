/*
 * Holds typed references to an avatar layout: a constraint-layout root, the image, and the card.
 * bind checks both children by ID and stops at the first one that is missing. inflate creates the
 * layout and then hands it to bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.commonresources.view.CustomSimpleDraweeView;

public final class AvatarCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomSimpleDraweeView avatarImage;

  @NonNull
  public final CardView avatarCard;

  @NonNull
  public final ConstraintLayout container;

  private AvatarCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomSimpleDraweeView avatarImage, @NonNull CardView avatarCard,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.avatarCard = avatarCard;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand, so attached and detached calls share one
    // bind path. If parent is null and attachToParent is true, the call fails at addView.
    View root = inflater.inflate(LayoutIds2.avatar_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // After a break, id still holds the ID of the child that was not found. For example, it holds
    // avatar_card_view when the image exists but the card does not.
    missingId: {
      id = ResourceIds.avatar_image;
      CustomSimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResourceIds.avatar_card_view;
      CardView avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }

      // container is the root itself, not a looked-up child. It cannot be missing, and it is the
      // same object that getRoot returns.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new AvatarCardBinding((ConstraintLayout) rootView, avatarImage, avatarCard, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

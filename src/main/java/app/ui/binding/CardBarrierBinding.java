package app.ui.binding;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

/**
 * Binds the included credits option: its card, the available-credits text, the toggle that selects it and the locked message.
 */
public final class CardBarrierBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView creditsCard;

  @NonNull
  public final TextView creditsCountText;

  @NonNull
  public final ToggleButton creditsToggle;

  @NonNull
  public final TextView lockedMessageText;

  private CardBarrierBinding(@NonNull ConstraintLayout rootView, @NonNull CardView creditsCard, @NonNull TextView creditsCountText, @NonNull ToggleButton creditsToggle, @NonNull TextView lockedMessageText) {
    this.rootView = rootView;
    this.creditsCard = creditsCard;
    this.creditsCountText = creditsCountText;
    this.creditsToggle = creditsToggle;
    this.lockedMessageText = lockedMessageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBarrierBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.creditsCard;
      CardView creditsCard = ViewBindings.findChildViewById(rootView, id);
      if (creditsCard == null) {
        break missingId;
      }

      id = ResourceIds.creditsCountText;
      TextView creditsCountText = ViewBindings.findChildViewById(rootView, id);
      if (creditsCountText == null) {
        break missingId;
      }

      id = ResourceIds.creditsToggle;
      ToggleButton creditsToggle = ViewBindings.findChildViewById(rootView, id);
      if (creditsToggle == null) {
        break missingId;
      }

      id = ResourceIds.lockedMessageText;
      TextView lockedMessageText = ViewBindings.findChildViewById(rootView, id);
      if (lockedMessageText == null) {
        break missingId;
      }

      return new CardBarrierBinding((ConstraintLayout) rootView, creditsCard, creditsCountText, creditsToggle, lockedMessageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

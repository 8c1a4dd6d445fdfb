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
 * Binds the included card-payment option: its card, the cost text and the toggle that selects it.
 */
public final class ToggleCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardPaymentCard;

  @NonNull
  public final TextView cardCostText;

  @NonNull
  public final ToggleButton creditCardToggle;

  private ToggleCardBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardPaymentCard, @NonNull TextView cardCostText, @NonNull ToggleButton creditCardToggle) {
    this.rootView = rootView;
    this.cardPaymentCard = cardPaymentCard;
    this.cardCostText = cardCostText;
    this.creditCardToggle = creditCardToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToggleCardBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.cardPaymentCard;
      CardView cardPaymentCard = ViewBindings.findChildViewById(rootView, id);
      if (cardPaymentCard == null) {
        break missingId;
      }

      id = ResourceIds.cardCostText;
      TextView cardCostText = ViewBindings.findChildViewById(rootView, id);
      if (cardCostText == null) {
        break missingId;
      }

      id = ResourceIds.creditCardToggle;
      ToggleButton creditCardToggle = ViewBindings.findChildViewById(rootView, id);
      if (creditCardToggle == null) {
        break missingId;
      }

      return new ToggleCardBinding((ConstraintLayout) rootView, cardPaymentCard, cardCostText, creditCardToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

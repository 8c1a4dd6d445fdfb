package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

/**
 * Binds the detail footer include shared by the detail and main screens: navigation buttons, determination, heart rate and algorithm badges, and the order summary rows.
 */
public final class DetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final View layDetermination;

  @NonNull
  public final View viewDeterminationColor;

  @NonNull
  public final TextView tvDetermination;

  @NonNull
  public final TextView tvHeartRate;

  @NonNull
  public final View layAlgorithmBadge;

  @NonNull
  public final View kaiV2Badge;

  @NonNull
  public final View healthKitBadge;

  @NonNull
  public final TextView remainingBalanceText;

  @NonNull
  public final View creditsRow;

  @NonNull
  public final TextView creditsText;

  @NonNull
  public final View discountRow;

  @NonNull
  public final TextView totalValue;

  @NonNull
  public final TextView payableValue;

  private DetailsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack, @NonNull ImageView btnClose, @NonNull View layDetermination, @NonNull View viewDeterminationColor, @NonNull TextView tvDetermination, @NonNull TextView tvHeartRate, @NonNull View layAlgorithmBadge, @NonNull View kaiV2Badge, @NonNull View healthKitBadge, @NonNull TextView remainingBalanceText, @NonNull View creditsRow, @NonNull TextView creditsText, @NonNull View discountRow, @NonNull TextView totalValue, @NonNull TextView payableValue) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.layDetermination = layDetermination;
    this.viewDeterminationColor = viewDeterminationColor;
    this.tvDetermination = tvDetermination;
    this.tvHeartRate = tvHeartRate;
    this.layAlgorithmBadge = layAlgorithmBadge;
    this.kaiV2Badge = kaiV2Badge;
    this.healthKitBadge = healthKitBadge;
    this.remainingBalanceText = remainingBalanceText;
    this.creditsRow = creditsRow;
    this.creditsText = creditsText;
    this.discountRow = discountRow;
    this.totalValue = totalValue;
    this.payableValue = payableValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ResourceIds.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = ResourceIds.layDetermination;
      View layDetermination = ViewBindings.findChildViewById(rootView, id);
      if (layDetermination == null) {
        break missingId;
      }

      id = ResourceIds.viewDeterminationColor;
      View viewDeterminationColor = ViewBindings.findChildViewById(rootView, id);
      if (viewDeterminationColor == null) {
        break missingId;
      }

      id = ResourceIds.tvDetermination;
      TextView tvDetermination = ViewBindings.findChildViewById(rootView, id);
      if (tvDetermination == null) {
        break missingId;
      }

      id = ResourceIds.tvHeartRate;
      TextView tvHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (tvHeartRate == null) {
        break missingId;
      }

      id = ResourceIds.layAlgorithmBadge;
      View layAlgorithmBadge = ViewBindings.findChildViewById(rootView, id);
      if (layAlgorithmBadge == null) {
        break missingId;
      }

      id = ResourceIds.kaiV2Badge;
      View kaiV2Badge = ViewBindings.findChildViewById(rootView, id);
      if (kaiV2Badge == null) {
        break missingId;
      }

      id = ResourceIds.healthKitBadge;
      View healthKitBadge = ViewBindings.findChildViewById(rootView, id);
      if (healthKitBadge == null) {
        break missingId;
      }

      id = ResourceIds.remainingBalanceText;
      TextView remainingBalanceText = ViewBindings.findChildViewById(rootView, id);
      if (remainingBalanceText == null) {
        break missingId;
      }

      id = ResourceIds.creditsRow;
      View creditsRow = ViewBindings.findChildViewById(rootView, id);
      if (creditsRow == null) {
        break missingId;
      }

      id = ResourceIds.creditsText;
      TextView creditsText = ViewBindings.findChildViewById(rootView, id);
      if (creditsText == null) {
        break missingId;
      }

      id = ResourceIds.discountRow;
      View discountRow = ViewBindings.findChildViewById(rootView, id);
      if (discountRow == null) {
        break missingId;
      }

      id = ResourceIds.totalValue;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      id = ResourceIds.payableValue;
      TextView payableValue = ViewBindings.findChildViewById(rootView, id);
      if (payableValue == null) {
        break missingId;
      }

      return new DetailsBinding((ConstraintLayout) rootView, btnBack, btnClose, layDetermination, viewDeterminationColor, tvDetermination, tvHeartRate, layAlgorithmBadge, kaiV2Badge, healthKitBadge, remainingBalanceText, creditsRow, creditsText, discountRow, totalValue, payableValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

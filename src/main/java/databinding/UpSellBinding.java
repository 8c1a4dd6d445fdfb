package databinding;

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

import com.evdabex.aliveecg.R;

/**
 * Binds the upsell screen (up_sell.xml): its title, icon, price and action texts, the feature row
 * and the partner offer.
 */
public final class UpSellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View featureRow;

  @NonNull
  public final TextView welnoniaTitle;

  @NonNull
  public final Button welnoniaButton;

  @NonNull
  public final TextView welnoniaDescription;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView savingsNoteText;

  @NonNull
  public final ImageView iconImage;

  private UpSellBinding(@NonNull ConstraintLayout rootView, @NonNull View featureRow, @NonNull TextView welnoniaTitle, @NonNull Button welnoniaButton, @NonNull TextView welnoniaDescription, @NonNull TextView titleText, @NonNull TextView priceText, @NonNull TextView actionText, @NonNull TextView savingsNoteText, @NonNull ImageView iconImage) {
    this.rootView = rootView;
    this.featureRow = featureRow;
    this.welnoniaTitle = welnoniaTitle;
    this.welnoniaButton = welnoniaButton;
    this.welnoniaDescription = welnoniaDescription;
    this.titleText = titleText;
    this.priceText = priceText;
    this.actionText = actionText;
    this.savingsNoteText = savingsNoteText;
    this.iconImage = iconImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpSellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpSellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.up_sell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpSellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.featureRow;
      View featureRow = ViewBindings.findChildViewById(rootView, id);
      if (featureRow == null) {
        break missingId;
      }

      id = R.id.welnoniaTitle;
      TextView welnoniaTitle = ViewBindings.findChildViewById(rootView, id);
      if (welnoniaTitle == null) {
        break missingId;
      }

      id = R.id.welnoniaButton;
      Button welnoniaButton = ViewBindings.findChildViewById(rootView, id);
      if (welnoniaButton == null) {
        break missingId;
      }

      id = R.id.welnoniaDescription;
      TextView welnoniaDescription = ViewBindings.findChildViewById(rootView, id);
      if (welnoniaDescription == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.actionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.savingsNoteText;
      TextView savingsNoteText = ViewBindings.findChildViewById(rootView, id);
      if (savingsNoteText == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      return new UpSellBinding((ConstraintLayout) rootView, featureRow, welnoniaTitle, welnoniaButton, welnoniaDescription, titleText, priceText, actionText, savingsNoteText, iconImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

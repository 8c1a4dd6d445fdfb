package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.braintreepayments.cardform.view.PostalCodeEditText;

import com.evdabex.aliveecg.R;

/**
 * Binds the card form: the card fields, its header and the button that adds the card.
 */
public final class CardFormBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout securityLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout detailsGroup;

  @NonNull
  public final TextView helperText;

  @NonNull
  public final CardEditText cardNumberEdit;

  @NonNull
  public final ExpirationDateEditText expiryEdit;

  @NonNull
  public final CvvEditText cvvEdit;

  @NonNull
  public final PostalCodeEditText postalCodeEdit;

  @NonNull
  public final View divider;

  @NonNull
  public final Button payButton;

  private CardFormBinding(@NonNull FrameLayout rootView, View[] views) {
    this.rootView = rootView;
    this.securityLayout = (ConstraintLayout) views[0];
    this.iconImage = (ImageView) views[1];
    this.titleText = (TextView) views[2];
    this.detailsGroup = (LinearLayout) views[3];
    this.helperText = (TextView) views[4];
    this.cardNumberEdit = (CardEditText) views[5];
    this.expiryEdit = (ExpirationDateEditText) views[6];
    this.cvvEdit = (CvvEditText) views[7];
    this.postalCodeEdit = (PostalCodeEditText) views[8];
    this.divider = views[9];
    this.payButton = (Button) views[10];
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardFormBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.securityLayout, R.id.iconImage, R.id.titleText, R.id.detailsGroup, R.id.helperText, R.id.cardNumberEdit, R.id.expiryEdit, R.id.cvvEdit, R.id.postalCodeEdit, R.id.divider, R.id.payButton};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new CardFormBinding((FrameLayout) rootView, views);
  }
}

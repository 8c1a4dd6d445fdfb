/*
 * Wraps a card whose root is a CardView and exposes its inner ConstraintLayout, image and four
 * text views. There is no inflate method, so callers pass an already inflated view to bind. bind
 * checks six ids in order and throws, naming the first one that is absent.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class CardItemBinding3 implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final AppCompatTextView btnViewReport;

  @NonNull
  public final TextView tvDescription;

  /**
   * Parameters carry the names of their resource ids but are stored in differently named fields:
   * label becomes tvHeader, subtitle becomes tvMessage, value becomes btnViewReport and detail
   * becomes tvDescription.
   */
  private CardItemBinding3(@NonNull CardView rootView, @NonNull ConstraintLayout layout,
      @NonNull AppCompatImageView image, @NonNull TextView label, @NonNull TextView subtitle,
      @NonNull AppCompatTextView value, @NonNull TextView detail) {
    this.rootView = rootView;
    this.layout = layout;
    this.image = image;
    this.tvHeader = label;
    this.tvMessage = subtitle;
    this.btnViewReport = value;
    this.tvDescription = detail;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding3 bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      id = ResourceIds.cardLayout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ResourceIds.cardImage;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ResourceIds.cardLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ResourceIds.cardSubtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ResourceIds.cardValue;
      // The view with ResourceIds.cardValue must be an AppCompatTextView, a narrower type than the
      // other text views; it is exposed as btnViewReport.
      AppCompatTextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      id = ResourceIds.cardDetail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      // Unlike the other bindings in this package, the root is cast to CardView. A root of any
      // other class, such as a ConstraintLayout, throws ClassCastException.
      return new CardItemBinding3((CardView) rootView, layout, image, label, subtitle, value,
          detail);
    }
    // id still holds whichever of the six lookups failed; for example, with both cardLayout and
    // cardDetail absent, the message names cardLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

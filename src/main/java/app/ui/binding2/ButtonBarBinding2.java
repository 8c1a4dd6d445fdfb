/*
 * Holds typed references to the eleven child views of a card-rooted button-bar layout, plus the
 * root itself. Instances come only from bind. It looks up each child by id under the given root,
 * casts the root to CardView and hands all twelve views to the private constructor. The fields are
 * public and final, so once bind returns, callers read the views directly. getRoot returns the
 * card so the binding works wherever a ViewBinding is expected. Unlike the other binding classes
 * here, it has no inflate method, so the caller must supply an already inflated view.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;

import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonBarBinding2 implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutralButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView bodyText;

  /**
   * A ConstraintLayout Barrier is a helper rather than a visible widget, yet bind resolves it by
   * id like the others and fails if it is absent.
   */
  @NonNull
  public final Barrier buttonBarrier;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView cardSupportLink;

  @NonNull
  public final TextView triangleSupportLink;

  @NonNull
  public final TextView batteryLink;

  /**
   * Private, so every instance comes through bind, which has already checked that none of the
   * arguments is null.
   */
  private ButtonBarBinding2(@NonNull CardView rootView, @NonNull ImageView iconView,
      @NonNull Button continueButton, @NonNull Button negativeButton, @NonNull Button neutralButton,
      @NonNull TextView titleText, @NonNull TextView bodyText, @NonNull Barrier buttonBarrier,
      @NonNull ImageView closeIcon, @NonNull TextView cardSupportLink,
      @NonNull TextView triangleSupportLink, @NonNull TextView batteryLink) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.continueButton = continueButton;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.buttonBarrier = buttonBarrier;
    this.closeIcon = closeIcon;
    this.cardSupportLink = cardSupportLink;
    this.triangleSupportLink = triangleSupportLink;
    this.batteryLink = batteryLink;
  }

  /**
   * Never returns null: either every child is found and a binding is built, or a
   * NullPointerException naming the missing id is thrown. The root must be a CardView, but that is
   * only checked by the cast at the end, after all eleven children were found.
   */
  @NonNull
  public static ButtonBarBinding2 bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // There are eleven lookups in fixed order. If several children are missing, only the first in
    // this order is named.
    missingId: {
      // id is reassigned before each lookup so that, when a break leaves the block, it still holds
      // the id that failed.
      id = ResourceIds.button_bar_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_positive_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_neutral_button;
      Button neutralButton = ViewBindings.findChildViewById(rootView, id);
      if (neutralButton == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_message;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_barrier;
      Barrier buttonBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarrier == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_card_support_link;
      TextView cardSupportLink = ViewBindings.findChildViewById(rootView, id);
      if (cardSupportLink == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_triangle_support_link;
      TextView triangleSupportLink = ViewBindings.findChildViewById(rootView, id);
      if (triangleSupportLink == null) {
        break missingId;
      }

      id = ResourceIds.button_bar_battery_link;
      TextView batteryLink = ViewBindings.findChildViewById(rootView, id);
      if (batteryLink == null) {
        break missingId;
      }

      // The cast to CardView happens only here, after every lookup succeeded; any other root type
      // throws ClassCastException.
      return new ButtonBarBinding2((CardView) rootView, iconView, continueButton, negativeButton,
          neutralButton, titleText, bodyText, buttonBarrier, closeIcon, cardSupportLink,
          triangleSupportLink, batteryLink);
    }
    // Reached only through a break. getResourceName turns the failed int id into its full resource
    // name for the message, and throws Resources.NotFoundException itself if the id has no
    // resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the same object passed to bind, with the return type narrowed from View to CardView.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}

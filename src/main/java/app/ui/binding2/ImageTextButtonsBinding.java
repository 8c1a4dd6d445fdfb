/*
 * Binds a layout with an image, two buttons and four text views to typed fields. Either inflate
 * overload ends in bind, which looks each child up by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. On success it returns one binding whose
 * getRoot is the inflated ConstraintLayout.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  private ImageTextButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView image, @NonNull Button firstButton,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText,
      @NonNull TextView fourthText, @NonNull Button secondButton) {
    this.rootView = rootView;
    this.image = image;
    this.firstButton = firstButton;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.secondButton =secondButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-derived layout params and is left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageTextButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.imageTextButtons, parent, false);
    // The view is added only after inflation with attach false. A true flag needs a non-null
    // parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextButtonsBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      // Lookup order sets which id the error reports. If mainImage is found but primaryButton is
      // not, id holds ViewIds.primaryButton at the break and the later ids are never checked.
      id = ViewIds.mainImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ViewIds.primaryButton;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ViewIds.firstTextView;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.secondTextView;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.thirdTextView;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ViewIds.fourthTextView;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ViewIds.secondaryButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout root. Arguments follow the constructor's
      // parameter list, image first and the second button last, not the field declaration order.
      return new ImageTextButtonsBinding((ConstraintLayout) rootView, image, firstButton, firstText, secondText, thirdText, fourthText, secondButton);
    }
    // Reached only through a break, so id is always the id of a lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}

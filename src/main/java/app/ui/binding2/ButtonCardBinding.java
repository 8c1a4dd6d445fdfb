/*
 * Gives typed access to the views of the button card layout, so callers can reach them without
 * calling findViewById themselves. Both inflate overloads build the tree from
 * LayoutIds2.buttonCard and pass its root to bind. bind looks up twelve child views by resource id
 * and only then calls the private constructor. If any one of them is missing, no binding is
 * created and a NullPointerException names that id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ButtonCardBinding implements ViewBinding {
  /**
   * The root of the bound tree stays private and is exposed only through getRoot, which satisfies
   * the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView labelSix;

  @NonNull
  public final TextView labelSeven;

  @NonNull
  public final TextView labelEight;

  /**
   * Only bind calls this, after every lookup has succeeded, so no public field is ever null in a
   * built instance.
   */
  private ButtonCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton actionButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView leftIcon, @NonNull ImageView rightIcon, @NonNull TextView labelOne,
      @NonNull TextView labelTwo, @NonNull TextView labelThree, @NonNull TextView labelFour,
      @NonNull TextView labelFive, @NonNull TextView labelSix, @NonNull TextView labelSeven,
      @NonNull TextView labelEight) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.labelSeven = labelSeven;
    this.labelEight = labelEight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means the root gets no parent-derived layout params and is never
   * attached.
   */
  @NonNull
  public static ButtonCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets attachToRoot false, so it only uses parent to build matching layout params.
   * Attaching is done by hand below. attachToParent true with a null parent fails with a
   * NullPointerException at addView.
   */
  @NonNull
  public static ButtonCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.buttonCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonCardBinding bind(@NonNull View rootView) {
    // id always holds the id of the most recent lookup, so after a break it still identifies the
    // view that was not found.
    int id;
    // The labeled block is the success path. Any break skips the constructor call and falls
    // through to the error code after the block.
    missingId: {
      // Lookups run in a fixed order and stop at the first absent view. For example, if leftIcon
      // and labelOne are both missing, only cardLeftIcon is reported.
      id = ResourceIds.cardActionButton;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.cardContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.cardLeftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = ResourceIds.cardRightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelFour;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelFive;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelSix;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelSeven;
      TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = ResourceIds.cardLabelEight;
      TextView labelEight = ViewBindings.findChildViewById(rootView, id);
      if (labelEight == null) {
        break missingId;
      }

      // The root is cast only after all twelve lookups pass, so a root that is not a
      // ConstraintLayout fails here with a ClassCastException, not with the missing-view error.
      return new ButtonCardBinding((ConstraintLayout) rootView, actionButton, contentLayout,
          leftIcon, rightIcon, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix,
          labelSeven, labelEight);
    }
    // getResourceName turns the numeric id into its package:type/entry form, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

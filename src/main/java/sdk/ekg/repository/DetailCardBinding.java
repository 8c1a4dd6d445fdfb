/*
 * Binds the list_item_detail2 layout, a ConstraintLayout card with two labels, an image view, a
 * button, three value texts, primary and secondary texts, four footer texts and two guidelines.
 * inflate creates the tree and delegates to bind. bind resolves all fifteen children in a fixed
 * order and either passes them to the constructor or throws, naming the first one absent. Several
 * fields are named differently from the ids they come from, so the constructor and bind must be
 * kept in step when either changes.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class DetailCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView labelOne;

  @NonNull
  public final MaterialTextView labelTwo;

  /**
   * Holds the view found under the id iconView; the constructor stores its iconView parameter
   * here.
   */
  @NonNull
  public final AppCompatImageView closeIV;

  /**
   * Holds the view found under the id actionButton.
   */
  @NonNull
  public final MaterialButton completeBtn;

  @NonNull
  public final MaterialTextView valueOne;

  @NonNull
  public final MaterialTextView valueTwo;

  @NonNull
  public final MaterialTextView valueThree;

  /**
   * Guidelines are bound like any other child, so a missing guideline stops binding just as a
   * missing text view would.
   */
  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final MaterialTextView primaryText;

  @NonNull
  public final MaterialTextView secondaryText;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final MaterialTextView footerOne;

  @NonNull
  public final MaterialTextView footerTwo;

  @NonNull
  public final MaterialTextView footerThree;

  @NonNull
  public final MaterialTextView footerFour;

  /**
   * The parameter order must match the argument order in bind. Each field is final and assigned
   * once here, so swapping two MaterialTextView parameters would still compile and would place
   * views in the wrong fields.
   */
  private DetailCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView labelOne, @NonNull MaterialTextView labelTwo,
      @NonNull AppCompatImageView iconView, @NonNull MaterialButton actionButton,
      @NonNull MaterialTextView valueOne, @NonNull MaterialTextView valueTwo,
      @NonNull MaterialTextView valueThree, @NonNull Guideline startGuideline,
      @NonNull MaterialTextView primaryText, @NonNull MaterialTextView secondaryText,
      @NonNull Guideline endGuideline, @NonNull MaterialTextView footerOne,
      @NonNull MaterialTextView footerTwo, @NonNull MaterialTextView footerThree,
      @NonNull MaterialTextView footerFour) {
    this.rootView = rootView;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.closeIV = iconView;
    this.completeBtn = actionButton;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
    this.startGuideline = startGuideline;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.endGuideline = endGuideline;
    this.footerOne = footerOne;
    this.footerTwo = footerTwo;
    this.footerThree = footerThree;
    this.footerFour = footerFour;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflated card. Attaching is left to addView, which
    // must not be reached with a null parent.
    View root = inflater.inflate(sdk.ekg.R.layout.list_item_detail2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The lookup order decides which id is reported when several are missing. With both valueTwo
    // and footerFour absent, the message names valueTwo, because the break happens there first.
    missingId: {
      id = R.id.labelOne;
      MaterialTextView labelOne = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.labelTwo;
      MaterialTextView labelTwo = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.iconView;
      // If a child with this id is not an AppCompatImageView, the cast throws ClassCastException
      // before the null check is reached.
      AppCompatImageView iconView =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.actionButton;
      MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.valueOne;
      MaterialTextView valueOne = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = R.id.valueTwo;
      MaterialTextView valueTwo = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = R.id.valueThree;
      MaterialTextView valueThree =
          (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (valueThree == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.primaryText;
      MaterialTextView primaryText =
          (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.secondaryText;
      MaterialTextView secondaryText =
          (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.footerOne;
      MaterialTextView footerOne = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerOne == null) {
        break missingId;
      }

      id = R.id.footerTwo;
      MaterialTextView footerTwo = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerTwo == null) {
        break missingId;
      }

      id = R.id.footerThree;
      MaterialTextView footerThree =
          (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerThree == null) {
        break missingId;
      }

      id = R.id.footerFour;
      MaterialTextView footerFour =
          (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerFour == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, so iconView and actionButton end up in
      // closeIV and completeBtn.
      return new DetailCardBinding((ConstraintLayout) rootView, labelOne, labelTwo, iconView,
          actionButton, valueOne, valueTwo, valueThree, startGuideline, primaryText,
          secondaryText, endGuideline, footerOne, footerTwo, footerThree, footerFour);
    }
    // Reached only through a break, so id always holds the failing lookup. getResourceName turns
    // it into a package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

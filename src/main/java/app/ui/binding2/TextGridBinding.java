/*
 * Maps ten text views of an already-inflated constraint layout onto final fields, so callers can
 * set their text without id lookups. Only bind creates instances. It resolves the texts first
 * through tenth in order, throws naming the first absent id, and casts the supplied root to
 * ConstraintLayout. All ten children share one type, so correctness depends on the ids and the
 * argument order rather than on type checks.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields are declared in the order tenth, fifth, ninth, fourth, seventh, first, sixth, second,
   * eighth, third. The constructor parameters follow that same sequence.
   */
  @NonNull
  public final TextView tenthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView ninthText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView seventhText;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView eighthText;

  @NonNull
  public final TextView thirdText;

  /**
   * Ten consecutive TextView parameters mean that a wrong position still compiles and simply puts
   * text into the wrong view.
   */
  private TextGridBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tenthText,
      @NonNull TextView fifthText, @NonNull TextView ninthText, @NonNull TextView fourthText,
      @NonNull TextView seventhText, @NonNull TextView firstText, @NonNull TextView sixthText,
      @NonNull TextView secondText, @NonNull TextView eighthText, @NonNull TextView thirdText) {
    this.rootView = rootView;
    this.tenthText = tenthText;
    this.fifthText = fifthText;
    this.ninthText = ninthText;
    this.fourthText = fourthText;
    this.seventhText = seventhText;
    this.firstText = firstText;
    this.sixthText = sixthText;
    this.secondText = secondText;
    this.eighthText = eighthText;
    this.thirdText = thirdText;
  }

  @NonNull
  public static TextGridBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      // Lookups run from first to tenth. If both the third and the seventh text are absent, the
      // exception names the third.
      id = ResourceIds.grid_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ResourceIds.grid_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ResourceIds.grid_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ResourceIds.grid_fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ResourceIds.grid_fifth_text;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = ResourceIds.grid_sixth_text;
      TextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      id = ResourceIds.grid_seventh_text;
      TextView seventhText = ViewBindings.findChildViewById(rootView, id);
      if (seventhText == null) {
        break missingId;
      }

      id = ResourceIds.grid_eighth_text;
      TextView eighthText = ViewBindings.findChildViewById(rootView, id);
      if (eighthText == null) {
        break missingId;
      }

      id = ResourceIds.grid_ninth_text;
      TextView ninthText = ViewBindings.findChildViewById(rootView, id);
      if (ninthText == null) {
        break missingId;
      }

      id = ResourceIds.grid_tenth_text;
      TextView tenthText = ViewBindings.findChildViewById(rootView, id);
      if (tenthText == null) {
        break missingId;
      }

      // Arguments follow declaration order, not lookup order. For example, firstText fills the
      // sixth TextView slot and tenthText the first. The root must be a ConstraintLayout, or the
      // cast throws.
      return new TextGridBinding((ConstraintLayout) rootView, tenthText, fifthText, ninthText,
          fourthText, seventhText, firstText, sixthText, secondText, eighthText, thirdText);
    }
    // id keeps the value assigned just before the failed lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}

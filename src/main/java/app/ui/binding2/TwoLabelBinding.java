/*
 * Wraps an already inflated tree. bind finds two AppCompatTextView children by id and builds the
 * binding around a ConstraintLayout root, or throws a NullPointerException naming the first id it
 * cannot find.
 */
package app.ui.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class TwoLabelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView labelOne;

  @NonNull
  public final AppCompatTextView labelTwo;

  private TwoLabelBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView labelOne,
      @NonNull AppCompatTextView labelTwo) {
    this.rootView = rootView;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Callers must pass a ConstraintLayout root. Otherwise the cast at the return throws
   * ClassCastException, but only after both labels have been found.
   */
  @NonNull
  public static TwoLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.pairLabelOne;
      AppCompatTextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.pairLabelTwo;
      AppCompatTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      return new TwoLabelBinding((ConstraintLayout) rootView, labelOne, labelTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

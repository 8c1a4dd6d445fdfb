/*
 * Binds the checkable row layout. Five children are found by id, and the root itself is reused as
 * the inner layout. inflate builds the tree from LayoutIds2.checkableRow and delegates to bind.
 * bind throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class CheckableRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  /**
   * This refers to the same object as rootView, so getRoot and innerLayout return one view.
   */
  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final TextView label;

  @NonNull
  public final View footerDivider;

  private CheckableRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull View firstDivider, @NonNull View secondDivider,
      @NonNull ConstraintLayout innerLayout, @NonNull TextView label, @NonNull View footerDivider) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.innerLayout = innerLayout;
    this.label = label;
    this.footerDivider = footerDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params here. Attaching happens solely through
    // addView below.
    View root = inflater.inflate(LayoutIds2.checkableRow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckableRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.rowCheckBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ResourceIds.rowFirstDivider;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = ResourceIds.rowSecondDivider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      // This cast runs between lookups. A root that is not a ConstraintLayout throws
      // ClassCastException before the label and footer divider lookups are tried.
      ConstraintLayout innerLayout = (ConstraintLayout) rootView;

      id = ResourceIds.rowLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ResourceIds.rowFooterDivider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      // Both the root argument and innerLayout are the same view, cast twice.
      return new CheckableRowBinding((ConstraintLayout) rootView, checkBox, firstDivider,
          secondDivider, innerLayout, label, footerDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

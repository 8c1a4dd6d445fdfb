/*
 * Binds an already inflated row layout to typed fields. bind looks up one button and three text
 * views by resource id under the given root. It then either returns an instance holding them, with
 * the root cast to ConstraintLayout, or throws an exception naming the first id it could not find.
 * No inflate method is offered, so callers must inflate the layout themselves and pass its root
 * in.
 */
package app.ui.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class ActionRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton bodyActionButton;

  @NonNull
  public final AppCompatTextView bodyLabel;

  @NonNull
  public final AppCompatTextView bodyValue;

  @NonNull
  public final AppCompatTextView bodyValueSuffix;

  /**
   * Only bind calls this, after every lookup has succeeded, so each field is set once and is never
   * null.
   */
  private ActionRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton bodyActionButton, @NonNull AppCompatTextView bodyLabel,
      @NonNull AppCompatTextView bodyValue, @NonNull AppCompatTextView bodyValueSuffix) {
    this.rootView = rootView;
    this.bodyActionButton = bodyActionButton;
    this.bodyLabel = bodyLabel;
    this.bodyValue = bodyValue;
    this.bodyValueSuffix = bodyValueSuffix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionRowBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id of the
    // lookup that failed.
    int id;
    missingId: {
      id = ResourceIds.bodyActionButton;
      AppCompatButton bodyActionButton = ViewBindings.findChildViewById(rootView, id);
      if (bodyActionButton == null) {
        break missingId;
      }

      id = ResourceIds.bodyLabel;
      AppCompatTextView bodyLabel = ViewBindings.findChildViewById(rootView, id);
      if (bodyLabel == null) {
        break missingId;
      }

      id = ResourceIds.bodyValue;
      AppCompatTextView bodyValue = ViewBindings.findChildViewById(rootView, id);
      if (bodyValue == null) {
        break missingId;
      }

      id = ResourceIds.bodyValueSuffix;
      AppCompatTextView bodyValueSuffix = ViewBindings.findChildViewById(rootView, id);
      if (bodyValueSuffix == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, and it runs only
      // after all four views are found.
      return new ActionRowBinding((ConstraintLayout) rootView, bodyActionButton, bodyLabel,
          bodyValue, bodyValueSuffix);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/name
    // form, so the message names the view; for example, the button's id is named if the first
    // lookup returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

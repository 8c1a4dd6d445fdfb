/*
 * Wraps an inflated ConstraintLayout and exposes five of its children as typed final fields: one
 * button, one chip group and three text views. bind looks each child up by resource id in a fixed
 * order and stops at the first one that is absent. It reaches the private constructor only after
 * all five lookups succeed, so every field of a returned object is set. getRoot hands back the
 * same layout that was passed to bind.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.chip.ChipGroup;

public final class ButtonChipGroupBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button tvEditTagsNotes;

  @NonNull
  public final ChipGroup chipGroupTags;

  @NonNull
  public final TextView tvTagsNotesDesc;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView tvNotes;

  /**
   * Parameters are named after their lookup ids, while the fields keep their public names:
   * actionButton is stored as tvEditTagsNotes, chipGroup as chipGroupTags, detailText as
   * tvTagsNotesDesc and valueText as tvNotes.
   */
  private ButtonChipGroupBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull ChipGroup chipGroup, @NonNull TextView detailText, @NonNull TextView labelText,
      @NonNull TextView valueText) {
    this.rootView = rootView;
    this.tvEditTagsNotes = actionButton;
    this.chipGroupTags = chipGroup;
    this.tvTagsNotesDesc = detailText;
    this.labelText = labelText;
    this.tvNotes = valueText;
  }

  @NonNull
  public static ButtonChipGroupBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // A failed lookup breaks out of this labelled block with id still set to the id just tried.
    // For example, if the chip group is absent, id holds ResourceIds.chipGroup when the throw
    // below runs, and the later three lookups never happen.
    missingId: {
      id = ResourceIds.chipActionButton;
      Button actionButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.chipGroup;
      ChipGroup chipGroup = (ChipGroup) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView detailText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ResourceIds.labelText;
      TextView labelText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.valueText;
      TextView valueText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than the missing-view exception.
      return new ButtonChipGroupBinding((ConstraintLayout) rootView, actionButton, chipGroup,
          detailText, labelText, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}

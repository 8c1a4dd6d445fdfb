/*
 * Binds a ConstraintLayout with six text views, a divider and three Guideline helpers as typed
 * fields. Only bind is offered: it looks up all ten children by id, casts the root at the end, and
 * passes everything to the private constructor. The constructor stores three of the views under
 * field names that differ from their lookup ids. getRoot returns the layout that was given to
 * bind.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.evdabex.aliveecg.ResourceIds;

public final class GuidelineBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bpDateText;

  @NonNull
  public final TextView diastolicInput;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final Guideline middleGuideline;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View divider;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final TextView systolicInput;

  /**
   * Three parameters are renamed on storage: captionText goes to bpDateText, footerText to
   * diastolicInput and valueText to systolicInput. The other seven keep their names.
   */
  private GuidelineBinding(@NonNull ConstraintLayout rootView, @NonNull TextView captionText,
      @NonNull TextView footerText, @NonNull TextView labelText,
      @NonNull Guideline endGuideline, @NonNull Guideline middleGuideline,
      @NonNull TextView subtitleText, @NonNull TextView titleText, @NonNull View divider,
      @NonNull Guideline startGuideline, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.bpDateText = captionText;
    this.diastolicInput = footerText;
    this.labelText = labelText;
    this.endGuideline = endGuideline;
    this.middleGuideline = middleGuideline;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.divider = divider;
    this.startGuideline = startGuideline;
    this.systolicInput = valueText;
  }

  @NonNull
  public static GuidelineBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = ResourceIds.gridCaptionText;
      TextView captionText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.gridFooterText;
      TextView footerText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The divider is taken as a plain View, so no cast can fail for it, whatever its concrete
      // type.
      id = ResourceIds.gridDivider;
      View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Guidelines are View subclasses placed in the hierarchy, so they are found and cast like
      // any other child. A view of another type under this id would raise ClassCastException.
      id = ResourceIds.endGuideline;
      Guideline endGuideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = ResourceIds.gridLabelText;
      TextView labelText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.gridSubtitleText;
      TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.middleGuideline;
      Guideline middleGuideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (middleGuideline == null) {
        break missingId;
      }

      id = ResourceIds.startGuideline;
      Guideline startGuideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = ResourceIds.gridTitleText;
      TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.gridValueText;
      TextView valueText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The root cast happens only here, after all ten lookups. A root that is not a
      // ConstraintLayout still has all its children checked first, then fails with
      // ClassCastException. Arguments follow the constructor's order, not the lookup order.
      return new GuidelineBinding((ConstraintLayout) rootView, captionText,
          footerText, labelText, endGuideline, middleGuideline, subtitleText, titleText, divider, startGuideline,
          valueText);
    }
    // id still holds the last id tried. For example, it holds ResourceIds.middleGuideline if the
    // six lookups before that one passed and it failed, and the two later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}

package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

/**
 * Binds the included cholesterol entry panel: a label, a tapped input and an error text for each value, and a note.
 */
public final class DetailsPanel implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView totalLabel;

  @NonNull
  public final TextView totalInput;

  @NonNull
  public final TextView totalCholesterolError;

  @NonNull
  public final TextView hdlLabel;

  @NonNull
  public final TextView hdlInput;

  @NonNull
  public final TextView hdlError;

  @NonNull
  public final TextView ldlLabel;

  @NonNull
  public final TextView ldlInput;

  @NonNull
  public final TextView ldlError;

  @NonNull
  public final TextView triglyceridesLabel;

  @NonNull
  public final TextView triglyceridesInput;

  @NonNull
  public final TextView triglyceridesError;

  @NonNull
  public final TextView noteLabel;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView cholesterolDateText;

  private DetailsPanel(@NonNull ConstraintLayout rootView, @NonNull TextView titleText, @NonNull TextView totalLabel, @NonNull TextView totalInput, @NonNull TextView totalCholesterolError, @NonNull TextView hdlLabel, @NonNull TextView hdlInput, @NonNull TextView hdlError, @NonNull TextView ldlLabel, @NonNull TextView ldlInput, @NonNull TextView ldlError, @NonNull TextView triglyceridesLabel, @NonNull TextView triglyceridesInput, @NonNull TextView triglyceridesError, @NonNull TextView noteLabel, @NonNull TextView noteText, @NonNull TextView cholesterolDateText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.totalLabel = totalLabel;
    this.totalInput = totalInput;
    this.totalCholesterolError = totalCholesterolError;
    this.hdlLabel = hdlLabel;
    this.hdlInput = hdlInput;
    this.hdlError = hdlError;
    this.ldlLabel = ldlLabel;
    this.ldlInput = ldlInput;
    this.ldlError = ldlError;
    this.triglyceridesLabel = triglyceridesLabel;
    this.triglyceridesInput = triglyceridesInput;
    this.triglyceridesError = triglyceridesError;
    this.noteLabel = noteLabel;
    this.noteText = noteText;
    this.cholesterolDateText = cholesterolDateText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsPanel bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.totalLabel;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = ResourceIds.totalInput;
      TextView totalInput = ViewBindings.findChildViewById(rootView, id);
      if (totalInput == null) {
        break missingId;
      }

      id = ResourceIds.totalCholesterolError;
      TextView totalCholesterolError = ViewBindings.findChildViewById(rootView, id);
      if (totalCholesterolError == null) {
        break missingId;
      }

      id = ResourceIds.hdlLabel;
      TextView hdlLabel = ViewBindings.findChildViewById(rootView, id);
      if (hdlLabel == null) {
        break missingId;
      }

      id = ResourceIds.hdlInput;
      TextView hdlInput = ViewBindings.findChildViewById(rootView, id);
      if (hdlInput == null) {
        break missingId;
      }

      id = ResourceIds.hdlError;
      TextView hdlError = ViewBindings.findChildViewById(rootView, id);
      if (hdlError == null) {
        break missingId;
      }

      id = ResourceIds.ldlLabel;
      TextView ldlLabel = ViewBindings.findChildViewById(rootView, id);
      if (ldlLabel == null) {
        break missingId;
      }

      id = ResourceIds.ldlInput;
      TextView ldlInput = ViewBindings.findChildViewById(rootView, id);
      if (ldlInput == null) {
        break missingId;
      }

      id = ResourceIds.ldlError;
      TextView ldlError = ViewBindings.findChildViewById(rootView, id);
      if (ldlError == null) {
        break missingId;
      }

      id = ResourceIds.triglyceridesLabel;
      TextView triglyceridesLabel = ViewBindings.findChildViewById(rootView, id);
      if (triglyceridesLabel == null) {
        break missingId;
      }

      id = ResourceIds.triglyceridesInput;
      TextView triglyceridesInput = ViewBindings.findChildViewById(rootView, id);
      if (triglyceridesInput == null) {
        break missingId;
      }

      id = ResourceIds.triglyceridesError;
      TextView triglyceridesError = ViewBindings.findChildViewById(rootView, id);
      if (triglyceridesError == null) {
        break missingId;
      }

      id = ResourceIds.noteLabel;
      TextView noteLabel = ViewBindings.findChildViewById(rootView, id);
      if (noteLabel == null) {
        break missingId;
      }

      id = ResourceIds.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.cholesterolDateText;
      TextView cholesterolDateText = ViewBindings.findChildViewById(rootView, id);
      if (cholesterolDateText == null) {
        break missingId;
      }

      return new DetailsPanel((ConstraintLayout) rootView, titleText, totalLabel, totalInput, totalCholesterolError, hdlLabel, hdlInput, hdlError, ldlLabel, ldlInput, ldlError, triglyceridesLabel, triglyceridesInput, triglyceridesError, noteLabel, noteText, cholesterolDateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

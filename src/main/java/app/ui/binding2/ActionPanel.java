package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

/**
 * Binds the included weight panel: the tapped weight input and its last-updated date.
 */
public final class ActionPanel implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView weightInput;

  @NonNull
  public final TextView weightDateText;

  private ActionPanel(@NonNull ConstraintLayout rootView, @NonNull TextView weightInput,
      @NonNull TextView weightDateText) {
    this.rootView = rootView;
    this.weightInput = weightInput;
    this.weightDateText = weightDateText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionPanel bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.weightInput;
      TextView weightInput = ViewBindings.findChildViewById(rootView, id);
      if (weightInput == null) {
        break missingId;
      }

      id = ResourceIds.weightDateText;
      TextView weightDateText = ViewBindings.findChildViewById(rootView, id);
      if (weightDateText == null) {
        break missingId;
      }

      return new ActionPanel((ConstraintLayout) rootView, weightInput, weightDateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

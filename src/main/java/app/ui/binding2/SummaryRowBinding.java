package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

/**
 * Binds the included payment card row: brand icon, card text, default badge, edit and remove buttons.
 */
public final class SummaryRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardIcon;

  @NonNull
  public final TextView cardText;

  @NonNull
  public final TextView defaultBadge;

  @NonNull
  public final Button editButton;

  @NonNull
  public final Button removeButton;

  private SummaryRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cardIcon, @NonNull TextView cardText, @NonNull TextView defaultBadge, @NonNull Button editButton, @NonNull Button removeButton) {
    this.rootView = rootView;
    this.cardIcon = cardIcon;
    this.cardText = cardText;
    this.defaultBadge = defaultBadge;
    this.editButton = editButton;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryRowBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.cardIcon;
      ImageView cardIcon = ViewBindings.findChildViewById(rootView, id);
      if (cardIcon == null) {
        break missingId;
      }

      id = ResourceIds.cardText;
      TextView cardText = ViewBindings.findChildViewById(rootView, id);
      if (cardText == null) {
        break missingId;
      }

      id = ResourceIds.defaultBadge;
      TextView defaultBadge = ViewBindings.findChildViewById(rootView, id);
      if (defaultBadge == null) {
        break missingId;
      }

      id = ResourceIds.editButton;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = ResourceIds.removeButton;
      Button removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      return new SummaryRowBinding((ConstraintLayout) rootView, cardIcon, cardText, defaultBadge, editButton, removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

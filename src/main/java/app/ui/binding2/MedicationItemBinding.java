package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

/**
 * Binds a medication or surgery history row: its container, title, subtitle, edit button and divider.
 */
public final class MedicationItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemContainer;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final View divider;

  private MedicationItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout itemContainer, @NonNull TextView txtTitle, @NonNull TextView txtSubtitle, @NonNull ImageView editButton, @NonNull View divider) {
    this.rootView = rootView;
    this.itemContainer = itemContainer;
    this.txtTitle = txtTitle;
    this.txtSubtitle = txtSubtitle;
    this.editButton = editButton;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedicationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.medicationItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationItemBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.itemContainer;
      ConstraintLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemContainer == null) {
        break missingId;
      }

      id = ResourceIds.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = ResourceIds.txtSubtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitle == null) {
        break missingId;
      }

      id = ResourceIds.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new MedicationItemBinding((ConstraintLayout) rootView, itemContainer, txtTitle, txtSubtitle, editButton, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

/**
 * Binds a blood pressure monitor row: model name and series, the selected user and the select button.
 */
public final class ItemIxdadexDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView modelNameText;

  @NonNull
  public final TextView modelSeriesText;

  @NonNull
  public final TextView userText;

  @NonNull
  public final Button selectButton;

  private ItemIxdadexDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull TextView modelNameText, @NonNull TextView modelSeriesText, @NonNull TextView userText, @NonNull Button selectButton) {
    this.rootView = rootView;
    this.modelNameText = modelNameText;
    this.modelSeriesText = modelSeriesText;
    this.userText = userText;
    this.selectButton = selectButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIxdadexDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIxdadexDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.itemIxdadexDevice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIxdadexDeviceBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.modelNameText;
      TextView modelNameText = ViewBindings.findChildViewById(rootView, id);
      if (modelNameText == null) {
        break missingId;
      }

      id = ResourceIds.modelSeriesText;
      TextView modelSeriesText = ViewBindings.findChildViewById(rootView, id);
      if (modelSeriesText == null) {
        break missingId;
      }

      id = ResourceIds.userText;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      id = ResourceIds.selectButton;
      Button selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      return new ItemIxdadexDeviceBinding((ConstraintLayout) rootView, modelNameText, modelSeriesText, userText, selectButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

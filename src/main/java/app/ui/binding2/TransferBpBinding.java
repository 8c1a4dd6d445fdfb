package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the blood-pressure transfer screen: back button, the paired-device picker with its label
 * and the overlay that locks it, above the flow's navigation host.
 */
public final class TransferBpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView deviceSpinnerLabel;

  @NonNull
  public final Spinner deviceSpinner;

  @NonNull
  public final View deviceSpinnerOverlay;

  private TransferBpBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.backButton = (ImageView) views[0];
    this.deviceSpinnerLabel = (TextView) views[1];
    this.deviceSpinner = (Spinner) views[2];
    this.deviceSpinnerOverlay = views[3];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferBpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferBpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.transfer_bp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferBpBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.backButton, R.id.deviceSpinnerLabel, R.id.deviceSpinner,
        R.id.deviceSpinnerOverlay};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new TransferBpBinding((LinearLayout) rootView, views);
  }
}

package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding2.FooterBinding;
import com.evdabex.aliveecg.R;

/**
 * Binds the blood-pressure monitor search: the found devices, the scan progress, the inline
 * "no devices" message with its retry button, and the button shown in compact view.
 */
public final class FindBpDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView devicesRecyclerView;

  @NonNull
  public final ProgressBar pairingProgress;

  @NonNull
  public final LinearLayout noDevicesContainer;

  @NonNull
  public final FooterBinding noDevicesInclude;

  @NonNull
  public final Button compactButton;

  private FindBpDeviceBinding(@NonNull FrameLayout rootView, View[] views) {
    this.rootView = rootView;
    this.devicesRecyclerView = (RecyclerView) views[0];
    this.pairingProgress = (ProgressBar) views[1];
    this.noDevicesContainer = (LinearLayout) views[2];
    this.noDevicesInclude = FooterBinding.bind(views[3]);
    this.compactButton = (Button) views[4];
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindBpDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.find_bp_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindBpDeviceBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.devicesRecyclerView, R.id.pairingProgress, R.id.noDevicesContainer,
        R.id.noDevicesInclude, R.id.compactButton};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FindBpDeviceBinding((FrameLayout) rootView, views);
  }
}

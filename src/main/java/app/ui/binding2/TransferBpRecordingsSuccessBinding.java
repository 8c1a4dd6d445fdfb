package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.evdabex.aliveecg.R;

/**
 * Binds the screen shown after blood-pressure readings were transferred: the animation, the
 * newest reading, the dismissible tip and the history and device buttons.
 */
public final class TransferBpRecordingsSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout tooltipView;

  @NonNull
  public final ImageView tooltipCloseButton;

  @NonNull
  public final Button historyButton;

  @NonNull
  public final Button deviceButton;

  private TransferBpRecordingsSuccessBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.animationView = (LottieAnimationView) views[0];
    this.recyclerView = (RecyclerView) views[1];
    this.tooltipView = (LinearLayout) views[2];
    this.tooltipCloseButton = (ImageView) views[3];
    this.historyButton = (Button) views[4];
    this.deviceButton = (Button) views[5];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferBpRecordingsSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.transfer_bp_recordings_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferBpRecordingsSuccessBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.animationView, R.id.recyclerView, R.id.tooltipView, R.id.tooltipCloseButton,
        R.id.historyButton, R.id.deviceButton};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new TransferBpRecordingsSuccessBinding((LinearLayout) rootView, views);
  }
}

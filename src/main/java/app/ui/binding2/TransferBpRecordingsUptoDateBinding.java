package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the screen shown when a transfer found no new blood-pressure readings: the history and
 * device buttons.
 */
public final class TransferBpRecordingsUptoDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button historyButton;

  @NonNull
  public final Button deviceButton;

  private TransferBpRecordingsUptoDateBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.historyButton = (Button) views[0];
    this.deviceButton = (Button) views[1];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferBpRecordingsUptoDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.transfer_bp_recordings_up_to_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferBpRecordingsUptoDateBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.historyButton, R.id.deviceButton};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new TransferBpRecordingsUptoDateBinding((LinearLayout) rootView, views);
  }
}

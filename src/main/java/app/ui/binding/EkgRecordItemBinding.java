package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds one EKG record row: its selection marks, color bar, texts and graph button.
 */
public final class EkgRecordItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View selectButton;

  @NonNull
  public final View selectedView;

  @NonNull
  public final View unselectedView;

  @NonNull
  public final View colorBar;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView recordedDateText;

  @NonNull
  public final TextView bpmText;

  @NonNull
  public final View graphButton;

  @NonNull
  public final View divider;

  private EkgRecordItemBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.selectButton = views[0];
    this.selectedView = views[1];
    this.unselectedView = views[2];
    this.colorBar = views[3];
    this.statusText = (TextView) views[4];
    this.recordedDateText = (TextView) views[5];
    this.bpmText = (TextView) views[6];
    this.graphButton = views[7];
    this.divider = views[8];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EkgRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ekg_record_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EkgRecordItemBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.selectButton, R.id.selectedView, R.id.unselectedView, R.id.colorBar,
        R.id.statusText, R.id.recordedDateText, R.id.bpmText, R.id.graphButton, R.id.divider};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new EkgRecordItemBinding((LinearLayout) rootView, views);
  }
}

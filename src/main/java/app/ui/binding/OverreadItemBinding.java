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
 * Binds one clinician review row: its selection marks, report date, statement and report button.
 */
public final class OverreadItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View selectButton;

  @NonNull
  public final View selectedView;

  @NonNull
  public final View unselectedView;

  @NonNull
  public final TextView reportDateText;

  @NonNull
  public final TextView statementText;

  @NonNull
  public final View reportButton;

  private OverreadItemBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.selectButton = views[0];
    this.selectedView = views[1];
    this.unselectedView = views[2];
    this.reportDateText = (TextView) views[3];
    this.statementText = (TextView) views[4];
    this.reportButton = views[5];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverreadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.overread_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverreadItemBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.selectButton, R.id.selectedView, R.id.unselectedView, R.id.reportDateText,
        R.id.statementText, R.id.reportButton};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new OverreadItemBinding((LinearLayout) rootView, views);
  }
}

package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the report dialog: the notes typed for the report, its buttons and the loading view.
 */
public final class DownloadReportBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View closeButton;

  @NonNull
  public final EditText reportEditText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout loadingLayout;

  private DownloadReportBinding(@NonNull RelativeLayout rootView, View[] views) {
    this.rootView = rootView;
    this.contentLayout = (LinearLayout) views[0];
    this.closeButton = views[1];
    this.reportEditText = (EditText) views[2];
    this.submitButton = (Button) views[3];
    this.skipButton = (Button) views[4];
    this.cancelButton = (Button) views[5];
    this.loadingLayout = (LinearLayout) views[6];
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadReportBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.contentLayout, R.id.closeButton, R.id.reportEditText, R.id.submitButton, R.id.skipButton, R.id.cancelButton, R.id.loadingLayout};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DownloadReportBinding((RelativeLayout) rootView, views);
  }
}

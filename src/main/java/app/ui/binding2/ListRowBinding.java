package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the recording header included in the history detail screen: date, star, determination and heart rate.
 */
public final class ListRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvDateTime;

  @NonNull
  public final ImageView ivStarred;

  @NonNull
  public final ImageView ivUnstarred;

  @NonNull
  public final View viewDeterminationColor;

  @NonNull
  public final TextView tvDetermination;

  @NonNull
  public final ImageView btnDeterminationInfo;

  @NonNull
  public final TextView tvHeartRate;

  @NonNull
  public final LinearLayout layoutAlgorithmInfo;

  @NonNull
  public final TextView tvKaiV2Label;

  @NonNull
  public final TextView tvHealthKitLabel;

  private ListRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvDateTime, @NonNull ImageView ivStarred, @NonNull ImageView ivUnstarred, @NonNull View viewDeterminationColor, @NonNull TextView tvDetermination, @NonNull ImageView btnDeterminationInfo, @NonNull TextView tvHeartRate, @NonNull LinearLayout layoutAlgorithmInfo, @NonNull TextView tvKaiV2Label, @NonNull TextView tvHealthKitLabel) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvDateTime = tvDateTime;
    this.ivStarred = ivStarred;
    this.ivUnstarred = ivUnstarred;
    this.viewDeterminationColor = viewDeterminationColor;
    this.tvDetermination = tvDetermination;
    this.btnDeterminationInfo = btnDeterminationInfo;
    this.tvHeartRate = tvHeartRate;
    this.layoutAlgorithmInfo = layoutAlgorithmInfo;
    this.tvKaiV2Label = tvKaiV2Label;
    this.tvHealthKitLabel = tvHealthKitLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvDateTime;
      TextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.ivStarred;
      ImageView ivStarred = ViewBindings.findChildViewById(rootView, id);
      if (ivStarred == null) {
        break missingId;
      }

      id = R.id.ivUnstarred;
      ImageView ivUnstarred = ViewBindings.findChildViewById(rootView, id);
      if (ivUnstarred == null) {
        break missingId;
      }

      id = R.id.viewDeterminationColor;
      View viewDeterminationColor = ViewBindings.findChildViewById(rootView, id);
      if (viewDeterminationColor == null) {
        break missingId;
      }

      id = R.id.tvDetermination;
      TextView tvDetermination = ViewBindings.findChildViewById(rootView, id);
      if (tvDetermination == null) {
        break missingId;
      }

      id = R.id.btnDeterminationInfo;
      ImageView btnDeterminationInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnDeterminationInfo == null) {
        break missingId;
      }

      id = R.id.tvHeartRate;
      TextView tvHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (tvHeartRate == null) {
        break missingId;
      }

      id = R.id.layoutAlgorithmInfo;
      LinearLayout layoutAlgorithmInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlgorithmInfo == null) {
        break missingId;
      }

      id = R.id.tvKaiV2Label;
      TextView tvKaiV2Label = ViewBindings.findChildViewById(rootView, id);
      if (tvKaiV2Label == null) {
        break missingId;
      }

      id = R.id.tvHealthKitLabel;
      TextView tvHealthKitLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHealthKitLabel == null) {
        break missingId;
      }

      return new ListRowBinding((ConstraintLayout) rootView, ivBack, tvDateTime, ivStarred, ivUnstarred, viewDeterminationColor, tvDetermination, btnDeterminationInfo, tvHeartRate, layoutAlgorithmInfo, tvKaiV2Label, tvHealthKitLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

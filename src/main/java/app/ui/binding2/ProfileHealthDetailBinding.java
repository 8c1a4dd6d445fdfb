package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

/**
 * Binding for profile_health_detail: the back button, the progress bar row and one row per health
 * section, each row holding its own last-updated text.
 */
public final class ProfileHealthDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View backButton;

  @NonNull
  public final View progressLayout;

  @NonNull
  public final TextView progressPercentText;

  @NonNull
  public final View healthMetricsRow;

  @NonNull
  public final View medicalConditionsRow;

  @NonNull
  public final View familyHistoryRow;

  @NonNull
  public final View surgicalHistoryRow;

  @NonNull
  public final View medicationsRow;

  @NonNull
  public final View medicationAllergiesRow;

  private ProfileHealthDetailBinding(@NonNull LinearLayout rootView, @NonNull View backButton,
      @NonNull View progressLayout, @NonNull TextView progressPercentText,
      @NonNull View healthMetricsRow, @NonNull View medicalConditionsRow,
      @NonNull View familyHistoryRow, @NonNull View surgicalHistoryRow,
      @NonNull View medicationsRow, @NonNull View medicationAllergiesRow) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.progressLayout = progressLayout;
    this.progressPercentText = progressPercentText;
    this.healthMetricsRow = healthMetricsRow;
    this.medicalConditionsRow = medicalConditionsRow;
    this.familyHistoryRow = familyHistoryRow;
    this.surgicalHistoryRow = surgicalHistoryRow;
    this.medicationsRow = medicationsRow;
    this.medicationAllergiesRow = medicationAllergiesRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHealthDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileHealthDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.profileHealthDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHealthDetailBinding bind(@NonNull View rootView) {
    int[] ids = {ResourceIds.backButton, ResourceIds.progressLayout,
        ResourceIds.progressPercentText, ResourceIds.healthMetricsRow,
        ResourceIds.medicalConditionsRow, ResourceIds.familyHistoryRow,
        ResourceIds.surgicalHistoryRow, ResourceIds.medicationsRow,
        ResourceIds.medicationAllergiesRow};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ProfileHealthDetailBinding((LinearLayout) rootView, views[0], views[1],
        (TextView) views[2], views[3], views[4], views[5], views[6], views[7], views[8]);
  }
}

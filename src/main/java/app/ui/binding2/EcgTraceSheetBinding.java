package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binding for the ECG trace screen's bottom sheet: its toggle and the enhanced filter and
 * inversion switches.
 */
public final class EcgTraceSheetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final Button btnSheetToggle;

  @NonNull
  public final LinearLayout layEnhance;

  @NonNull
  public final TextView tvEnhanceState;

  @NonNull
  public final SwitchCompat switchEnhance;

  @NonNull
  public final View toggleDivider;

  @NonNull
  public final LinearLayout layInvert;

  @NonNull
  public final TextView tvInvertState;

  @NonNull
  public final SwitchCompat switchInvert;

  private EcgTraceSheetBinding(@NonNull ConstraintLayout bottomSheet, @NonNull Button btnSheetToggle,
      @NonNull LinearLayout layEnhance, @NonNull TextView tvEnhanceState,
      @NonNull SwitchCompat switchEnhance, @NonNull View toggleDivider,
      @NonNull LinearLayout layInvert, @NonNull TextView tvInvertState,
      @NonNull SwitchCompat switchInvert) {
    this.bottomSheet = bottomSheet;
    this.btnSheetToggle = btnSheetToggle;
    this.layEnhance = layEnhance;
    this.tvEnhanceState = tvEnhanceState;
    this.switchEnhance = switchEnhance;
    this.toggleDivider = toggleDivider;
    this.layInvert = layInvert;
    this.tvInvertState = tvInvertState;
    this.switchInvert = switchInvert;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return bottomSheet;
  }

  @NonNull
  public static EcgTraceSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnSheetToggle;
      Button btnSheetToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetToggle == null) {
        break missingId;
      }

      id = R.id.layEnhance;
      LinearLayout layEnhance = ViewBindings.findChildViewById(rootView, id);
      if (layEnhance == null) {
        break missingId;
      }

      id = R.id.tvEnhanceState;
      TextView tvEnhanceState = ViewBindings.findChildViewById(rootView, id);
      if (tvEnhanceState == null) {
        break missingId;
      }

      id = R.id.switchEnhance;
      SwitchCompat switchEnhance = ViewBindings.findChildViewById(rootView, id);
      if (switchEnhance == null) {
        break missingId;
      }

      id = R.id.toggleDivider;
      View toggleDivider = ViewBindings.findChildViewById(rootView, id);
      if (toggleDivider == null) {
        break missingId;
      }

      id = R.id.layInvert;
      LinearLayout layInvert = ViewBindings.findChildViewById(rootView, id);
      if (layInvert == null) {
        break missingId;
      }

      id = R.id.tvInvertState;
      TextView tvInvertState = ViewBindings.findChildViewById(rootView, id);
      if (tvInvertState == null) {
        break missingId;
      }

      id = R.id.switchInvert;
      SwitchCompat switchInvert = ViewBindings.findChildViewById(rootView, id);
      if (switchInvert == null) {
        break missingId;
      }

      return new EcgTraceSheetBinding((ConstraintLayout) rootView, btnSheetToggle, layEnhance,
          tvEnhanceState, switchEnhance, toggleDivider, layInvert, tvInvertState, switchInvert);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

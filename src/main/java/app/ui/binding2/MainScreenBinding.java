package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;
import com.evdabex.ecg.record.EcgStripView;

import app.ui.binding.DetailsBinding;

/**
 * Binding for the ECG trace screen: the strip, the footer with the determination, and the bottom
 * sheet with the display toggles.
 */
public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final DetailsBinding footerInclude;

  @NonNull
  public final EcgStripView ecgStrip;

  @NonNull
  public final EcgTraceSheetBinding headerInclude;

  private MainScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull DetailsBinding footerInclude, @NonNull EcgStripView ecgStrip,
      @NonNull EcgTraceSheetBinding headerInclude) {
    this.rootView = rootView;
    this.footerInclude = footerInclude;
    this.ecgStrip = ecgStrip;
    this.headerInclude = headerInclude;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ecg_history_detail_trace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.footerInclude;
      View footerInclude = ViewBindings.findChildViewById(rootView, id);
      if (footerInclude == null) {
        break missingId;
      }
      DetailsBinding binding_footerInclude = DetailsBinding.bind(footerInclude);

      id = R.id.ecgStrip;
      EcgStripView ecgStrip = ViewBindings.findChildViewById(rootView, id);
      if (ecgStrip == null) {
        break missingId;
      }

      id = R.id.headerInclude;
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      EcgTraceSheetBinding binding_headerInclude = EcgTraceSheetBinding.bind(headerInclude);

      return new MainScreenBinding((CoordinatorLayout) rootView, binding_footerInclude, ecgStrip,
          binding_headerInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.github.mikephil.charting.charts.CombinedChart;

/**
 * Binds the included blood pressure insight header: date range, categories button, chart with its loading and message states, sample-data label, locked overlay and the overview row.
 */
public final class HeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvDateRange;

  @NonNull
  public final Button btnBpCategories;

  @NonNull
  public final CombinedChart bpChart;

  @NonNull
  public final ProgressBar pbChart;

  @NonNull
  public final TextView tvChartMsg;

  @NonNull
  public final TextView bpSampleData;

  @NonNull
  public final View viewBPByMonthDisabledOverlay;

  @NonNull
  public final FormLayoutBinding bpInsightOverview;

  private HeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvDateRange, @NonNull Button btnBpCategories, @NonNull CombinedChart bpChart, @NonNull ProgressBar pbChart, @NonNull TextView tvChartMsg, @NonNull TextView bpSampleData, @NonNull View viewBPByMonthDisabledOverlay, @NonNull FormLayoutBinding bpInsightOverview) {
    this.rootView = rootView;
    this.tvDateRange = tvDateRange;
    this.btnBpCategories = btnBpCategories;
    this.bpChart = bpChart;
    this.pbChart = pbChart;
    this.tvChartMsg = tvChartMsg;
    this.bpSampleData = bpSampleData;
    this.viewBPByMonthDisabledOverlay = viewBPByMonthDisabledOverlay;
    this.bpInsightOverview = bpInsightOverview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.tvDateRange;
      TextView tvDateRange = ViewBindings.findChildViewById(rootView, id);
      if (tvDateRange == null) {
        break missingId;
      }

      id = ResourceIds.btnBpCategories;
      Button btnBpCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnBpCategories == null) {
        break missingId;
      }

      id = ResourceIds.bpChart;
      CombinedChart bpChart = ViewBindings.findChildViewById(rootView, id);
      if (bpChart == null) {
        break missingId;
      }

      id = ResourceIds.pbChart;
      ProgressBar pbChart = ViewBindings.findChildViewById(rootView, id);
      if (pbChart == null) {
        break missingId;
      }

      id = ResourceIds.tvChartMsg;
      TextView tvChartMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvChartMsg == null) {
        break missingId;
      }

      id = ResourceIds.bpSampleData;
      TextView bpSampleData = ViewBindings.findChildViewById(rootView, id);
      if (bpSampleData == null) {
        break missingId;
      }

      id = ResourceIds.viewBPByMonthDisabledOverlay;
      View viewBPByMonthDisabledOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewBPByMonthDisabledOverlay == null) {
        break missingId;
      }

      id = ResourceIds.bpInsightOverview;
      View bpInsightOverviewView = ViewBindings.findChildViewById(rootView, id);
      if (bpInsightOverviewView == null) {
        break missingId;
      }
      FormLayoutBinding bpInsightOverview = FormLayoutBinding.bind(bpInsightOverviewView);

      return new HeaderBinding((ConstraintLayout) rootView, tvDateRange, btnBpCategories, bpChart, pbChart, tvChartMsg, bpSampleData, viewBPByMonthDisabledOverlay, bpInsightOverview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

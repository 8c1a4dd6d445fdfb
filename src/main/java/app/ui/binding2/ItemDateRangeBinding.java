package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binding for the date range section of the EKG filter sheet.
 */
public final class ItemDateRangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IconTextBinding header;

  @NonNull
  public final Group groupDate;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView endDate;

  @NonNull
  public final TextView startDateLabel;

  @NonNull
  public final TextView endDateLabel;

  private ItemDateRangeBinding(@NonNull ConstraintLayout rootView, @NonNull IconTextBinding header,
      @NonNull Group groupDate, @NonNull TextView startDate, @NonNull TextView endDate,
      @NonNull TextView startDateLabel, @NonNull TextView endDateLabel) {
    this.rootView = rootView;
    this.header = header;
    this.groupDate = groupDate;
    this.startDate = startDate;
    this.endDate = endDate;
    this.startDateLabel = startDateLabel;
    this.endDateLabel = endDateLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDateRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_date_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDateRangeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dateRangeHeader;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      IconTextBinding binding_header = IconTextBinding.bind(header);

      id = R.id.groupDate;
      Group groupDate = ViewBindings.findChildViewById(rootView, id);
      if (groupDate == null) {
        break missingId;
      }

      id = R.id.startDate;
      TextView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.endDate;
      TextView endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.startDateLabel;
      TextView startDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (startDateLabel == null) {
        break missingId;
      }

      id = R.id.endDateLabel;
      TextView endDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (endDateLabel == null) {
        break missingId;
      }

      return new ItemDateRangeBinding((ConstraintLayout) rootView, binding_header, groupDate,
          startDate, endDate, startDateLabel, endDateLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

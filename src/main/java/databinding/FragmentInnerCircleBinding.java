package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding2.IncludeHeaderBinding;

import com.evdabex.aliveecg.R;

/**
 * Binds the inner circle screen: its header, banner, caregiver list, empty state and two
 * actions. The back button is the header's own.
 */
public final class FragmentInnerCircleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeHeaderBinding header;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final InnerCircleBannerBinding banner;

  @NonNull
  public final RecyclerView caregiverRecycler;

  @NonNull
  public final LayoutEmptyBinding emptyState;

  @NonNull
  public final Button sendReportButton;

  @NonNull
  public final Button addCaregiverButton;

  private FragmentInnerCircleBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.header = IncludeHeaderBinding.bind(views[0]);
    this.backButton = this.header.backButton;
    this.banner = InnerCircleBannerBinding.bind(views[1]);
    this.caregiverRecycler = (RecyclerView) views[2];
    this.emptyState = LayoutEmptyBinding.bind(views[3]);
    this.sendReportButton = (Button) views[4];
    this.addCaregiverButton = (Button) views[5];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInnerCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inner_circle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInnerCircleBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.header, R.id.banner, R.id.caregiverRecycler, R.id.emptyState, R.id.sendReportButton, R.id.addCaregiverButton};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentInnerCircleBinding((LinearLayout) rootView, views);
  }
}

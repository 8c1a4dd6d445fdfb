package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the inner circle banner: a learn-more button and a button that dismisses the banner.
 */
public final class InnerCircleBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button learnMoreButton;

  @NonNull
  public final Button dismissButton;

  private InnerCircleBannerBinding(@NonNull LinearLayout rootView, @NonNull Button learnMoreButton, @NonNull Button dismissButton) {
    this.rootView = rootView;
    this.learnMoreButton = learnMoreButton;
    this.dismissButton = dismissButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InnerCircleBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.learnMoreButton;
      Button learnMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreButton == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      return new InnerCircleBannerBinding((LinearLayout) rootView, learnMoreButton, dismissButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

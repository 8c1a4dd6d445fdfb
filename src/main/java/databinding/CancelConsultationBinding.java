package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds the consultation dialog: its message content with icons and buttons, and the loading view.
 */
public final class CancelConsultationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout alternateLayout;

  @NonNull
  public final ImageView secondaryIconView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView loadingText;

  private CancelConsultationBinding(@NonNull FrameLayout rootView, View[] views) {
    this.rootView = rootView;
    this.contentLayout = (LinearLayout) views[0];
    this.iconView = (ImageView) views[1];
    this.alternateLayout = (LinearLayout) views[2];
    this.secondaryIconView = (ImageView) views[3];
    this.titleText = (TextView) views[4];
    this.messageText = (TextView) views[5];
    this.primaryButton = (MaterialButton) views[6];
    this.secondaryButton = (MaterialButton) views[7];
    this.dismissButton = (Button) views[8];
    this.loadingLayout = (LinearLayout) views[9];
    this.loadingText = (TextView) views[10];
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancelConsultationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cancel_consultation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancelConsultationBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.contentLayout, R.id.iconView, R.id.alternateLayout, R.id.secondaryIconView,
        R.id.titleText, R.id.messageText, R.id.primaryButton, R.id.secondaryButton,
        R.id.dismissButton, R.id.loadingLayout, R.id.loadingText};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new CancelConsultationBinding((FrameLayout) rootView, views);
  }
}

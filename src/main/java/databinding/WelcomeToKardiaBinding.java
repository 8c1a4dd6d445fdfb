package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the welcome screen after sign-up: record an EKG, get support, or leave.
 */
public final class WelcomeToKardiaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button recordEcgButton;

  @NonNull
  public final Button supportButton;

  @NonNull
  public final Button exitButton;

  private WelcomeToKardiaBinding(@NonNull LinearLayout rootView, @NonNull Button recordEcgButton,
      @NonNull Button supportButton, @NonNull Button exitButton) {
    this.rootView = rootView;
    this.recordEcgButton = recordEcgButton;
    this.supportButton = supportButton;
    this.exitButton = exitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeToKardiaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeToKardiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welcome_to_kardia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeToKardiaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recordEcgButton;
      Button recordEcgButton = ViewBindings.findChildViewById(rootView, id);
      if (recordEcgButton == null) {
        break missingId;
      }

      id = R.id.supportButton;
      Button supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.exitButton;
      Button exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      return new WelcomeToKardiaBinding((LinearLayout) rootView, recordEcgButton, supportButton,
          exitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

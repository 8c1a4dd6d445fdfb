package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the teleconsultation welcome layout: back button, learn-more card and start button.
 */
public final class TeleConnectWelcomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView layoutBackBtn;

  @NonNull
  public final TextView cardLearnMoreLayout;

  @NonNull
  public final Button btnStartSession;

  private TeleConnectWelcomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView layoutBackBtn,
      @NonNull TextView cardLearnMoreLayout, @NonNull Button btnStartSession) {
    this.rootView = rootView;
    this.layoutBackBtn = layoutBackBtn;
    this.cardLearnMoreLayout = cardLearnMoreLayout;
    this.btnStartSession = btnStartSession;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeleConnectWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeleConnectWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tele_connect_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeleConnectWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutBackBtn;
      ImageView layoutBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutBackBtn == null) {
        break missingId;
      }

      id = R.id.cardLearnMoreLayout;
      TextView cardLearnMoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLearnMoreLayout == null) {
        break missingId;
      }

      id = R.id.btnStartSession;
      Button btnStartSession = ViewBindings.findChildViewById(rootView, id);
      if (btnStartSession == null) {
        break missingId;
      }

      return new TeleConnectWelcomeBinding((LinearLayout) rootView, layoutBackBtn,
          cardLearnMoreLayout, btnStartSession);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

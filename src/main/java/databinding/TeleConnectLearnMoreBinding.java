package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the teleconsultation learn-more layout: back button, the list the item views are added
 * to, and the close button.
 */
public final class TeleConnectLearnMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView layoutBackBtn;

  @NonNull
  public final LinearLayout layoutListItems;

  @NonNull
  public final Button btnWelnoNia;

  private TeleConnectLearnMoreBinding(@NonNull LinearLayout rootView, @NonNull ImageView layoutBackBtn,
      @NonNull LinearLayout layoutListItems, @NonNull Button btnWelnoNia) {
    this.rootView = rootView;
    this.layoutBackBtn = layoutBackBtn;
    this.layoutListItems = layoutListItems;
    this.btnWelnoNia = btnWelnoNia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeleConnectLearnMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeleConnectLearnMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tele_connect_learn_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeleConnectLearnMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutBackBtn;
      ImageView layoutBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutBackBtn == null) {
        break missingId;
      }

      id = R.id.layoutListItems;
      LinearLayout layoutListItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutListItems == null) {
        break missingId;
      }

      id = R.id.btnWelnoNia;
      Button btnWelnoNia = ViewBindings.findChildViewById(rootView, id);
      if (btnWelnoNia == null) {
        break missingId;
      }

      return new TeleConnectLearnMoreBinding((LinearLayout) rootView, layoutBackBtn,
          layoutListItems, btnWelnoNia);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

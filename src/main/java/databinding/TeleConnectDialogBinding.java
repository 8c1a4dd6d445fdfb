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
 * Binds the teleconsultation status dialog: icon, message, detail and the two buttons.
 */
public final class TeleConnectDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView detailMessageView;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final Button negativeButton;

  private TeleConnectDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView messageView, @NonNull TextView detailMessageView,
      @NonNull Button positiveButton, @NonNull Button negativeButton) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.messageView = messageView;
    this.detailMessageView = detailMessageView;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeleConnectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tele_connect_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeleConnectDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.detailMessageView;
      TextView detailMessageView = ViewBindings.findChildViewById(rootView, id);
      if (detailMessageView == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      return new TeleConnectDialogBinding((LinearLayout) rootView, imageView, messageView,
          detailMessageView, positiveButton, negativeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

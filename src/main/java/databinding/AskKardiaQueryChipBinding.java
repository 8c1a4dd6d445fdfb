package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds one Ask Kardia query chip: the clickable root (chipButton) holding the chip text.
 */
public final class AskKardiaQueryChipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chipButton;

  @NonNull
  public final TextView chipText;

  private AskKardiaQueryChipBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout chipButton,
      @NonNull TextView chipText) {
    this.rootView = rootView;
    this.chipButton = chipButton;
    this.chipText = chipText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AskKardiaQueryChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ask_kardia_query_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskKardiaQueryChipBinding bind(@NonNull View rootView) {
    int id = R.id.chip_text;
    TextView chipText = ViewBindings.findChildViewById(rootView, id);
    if (chipText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    LinearLayout chipButton = (LinearLayout) rootView;
    return new AskKardiaQueryChipBinding(chipButton, chipButton, chipText);
  }
}

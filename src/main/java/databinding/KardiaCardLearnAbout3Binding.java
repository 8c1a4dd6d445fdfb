package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdabex.aliveecg.R;

/**
 * Binds page 3 of the Kardia Card learn-about pages, a text that scrolls.
 */
public final class KardiaCardLearnAbout3Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private KardiaCardLearnAbout3Binding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static KardiaCardLearnAbout3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.kardia_card_learn_about_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new KardiaCardLearnAbout3Binding((ScrollView) root);
  }
}

package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds one stethoscope instruction screen: step counter, title, picture, description and the
 * next button with its label.
 */
public final class FragmentInstructionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvScreenCount;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivInstruction;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final LinearLayout btnNext;

  @NonNull
  public final TextView tvButtonLabel;

  private FragmentInstructionBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.tvScreenCount = (TextView) views[0];
    this.tvTitle = (TextView) views[1];
    this.ivInstruction = (ImageView) views[2];
    this.tvDescription = (TextView) views[3];
    this.btnNext = (LinearLayout) views[4];
    this.tvButtonLabel = (TextView) views[5];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_instruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstructionBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.tvScreenCount, R.id.tvTitle, R.id.ivInstruction, R.id.tvDescription,
        R.id.btnNext, R.id.tvButtonLabel};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentInstructionBinding((LinearLayout) rootView, views);
  }
}

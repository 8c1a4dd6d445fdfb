package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binding for the "other" section of the EKG filter sheet: a header and its checkbox rows.
 */
public final class OtherFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconTextBinding headerBinding;

  @NonNull
  public final LinearLayoutCompat subItemContainer;

  private OtherFilterBinding(@NonNull LinearLayout rootView, @NonNull IconTextBinding headerBinding,
      @NonNull LinearLayoutCompat subItemContainer) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.subItemContainer = subItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.other_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.otherFilterHeader;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      IconTextBinding binding_header = IconTextBinding.bind(header);

      id = R.id.otherFilterItems;
      LinearLayoutCompat subItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (subItemContainer == null) {
        break missingId;
      }

      return new OtherFilterBinding((LinearLayout) rootView, binding_header, subItemContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

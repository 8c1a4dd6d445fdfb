package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;

import com.evdabex.aliveecg.R;

/**
 * Binds the phone step of a booking: the country picker and the number the clinician calls.
 */
public final class FragmentCommunicationModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout expandToggle;

  @NonNull
  public final ImageView flagImage;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final LinearLayout expandableContent;

  @NonNull
  public final View usOption;

  @NonNull
  public final View saOption;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final EditText etContactNumber;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final View progressBar;

  private FragmentCommunicationModeBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.title = (TextView) views[0];
    this.expandToggle = (LinearLayout) views[1];
    this.flagImage = (ImageView) views[2];
    this.countryText = (TextView) views[3];
    this.expandIcon = (ImageView) views[4];
    this.expandableContent = (LinearLayout) views[5];
    this.usOption = views[6];
    this.saOption = views[7];
    this.phoneLayout = (TextInputLayout) views[8];
    this.etContactNumber = (EditText) views[9];
    this.backButton = (ImageView) views[10];
    this.progressBar = views[11];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommunicationModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_communication_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommunicationModeBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.title, R.id.expandToggle, R.id.flagImage, R.id.countryText, R.id.expandIcon, R.id.expandableContent, R.id.usOption, R.id.saOption, R.id.phoneLayout, R.id.etContactNumber, R.id.backButton, R.id.progressBar};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentCommunicationModeBinding((LinearLayout) rootView, views);
  }
}

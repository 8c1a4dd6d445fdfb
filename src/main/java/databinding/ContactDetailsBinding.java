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
 * Binds the contact details step of a booking: the country chooser and the number to call.
 */
public final class ContactDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  public final TextView headerText;
  public final View countryChooser;
  public final View countryDropdown;
  public final ImageView selectedCountryFlag;
  public final TextView selectedCountryName;
  public final ImageView dropdownArrow;
  public final View countryList;
  public final View unitedStatesOption;
  public final View southAfricaOption;
  public final TextInputLayout phoneNumberLayout;
  public final EditText phoneNumberInput;

  private ContactDetailsBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.headerText = (TextView) views[0];
    this.countryChooser = views[1];
    this.countryDropdown = views[2];
    this.selectedCountryFlag = (ImageView) views[3];
    this.selectedCountryName = (TextView) views[4];
    this.dropdownArrow = (ImageView) views[5];
    this.countryList = views[6];
    this.unitedStatesOption = views[7];
    this.southAfricaOption = views[8];
    this.phoneNumberLayout = (TextInputLayout) views[9];
    this.phoneNumberInput = (EditText) views[10];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDetailsBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.headerText, R.id.countryChooser, R.id.countryDropdown, R.id.selectedCountryFlag, R.id.selectedCountryName, R.id.dropdownArrow, R.id.countryList, R.id.unitedStatesOption, R.id.southAfricaOption, R.id.phoneNumberLayout, R.id.phoneNumberInput};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ContactDetailsBinding((LinearLayout) rootView, views);
  }
}

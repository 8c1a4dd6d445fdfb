package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;

import com.evdabex.aliveecg.R;

/**
 * Binds the medication form: name with suggestions, dose, unit and frequency.
 */
public final class InputFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView suggestionEdit;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final EditText etMedicationDoseValue;

  @NonNull
  public final AutoCompleteTextView dropdownTwo;

  @NonNull
  public final AutoCompleteTextView dropdownOne;

  private InputFormBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.suggestionEdit = (AutoCompleteTextView) views[0];
    this.inputLayout = (TextInputLayout) views[1];
    this.etMedicationDoseValue = (EditText) views[2];
    this.dropdownTwo = (AutoCompleteTextView) views[3];
    this.dropdownOne = (AutoCompleteTextView) views[4];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputFormBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.suggestionEdit, R.id.inputLayout, R.id.etMedicationDoseValue, R.id.dropdownTwo, R.id.dropdownOne};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new InputFormBinding((LinearLayout) rootView, views);
  }
}

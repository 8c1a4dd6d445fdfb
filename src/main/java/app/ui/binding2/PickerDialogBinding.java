/*
 * Binds a picker dialog layout with a ConstraintLayout root holding two NumberPickers, two Buttons
 * and three TextViews. inflate is the single inflating entry: it inflates LayoutIds2.pickerDialog,
 * optionally attaches it to a parent and passes the root to bind. bind can also be called directly
 * on a view inflated elsewhere. It resolves the seven children in order and throws a
 * NullPointerException naming the first missing ID, so the fields are never null.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PickerDialogBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final Button cancelButton;

  public final TextView pickerLabelText;

  /**
   * firstPicker and secondPicker share a type, so swapping their IDs or their constructor
   * arguments compiles but exchanges the widgets.
   */
  public final NumberPicker firstPicker;

  public final Button okButton;

  public final NumberPicker secondPicker;

  public final TextView titleText;

  public final TextView pickerUnitText;

  private PickerDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
      @NonNull TextView pickerLabelText, @NonNull NumberPicker firstPicker,
      @NonNull Button okButton, @NonNull NumberPicker secondPicker, @NonNull TextView titleText,
      @NonNull TextView pickerUnitText) {
    this.root = rootView;
    this.cancelButton = cancelButton;
    this.pickerLabelText = pickerLabelText;
    this.firstPicker = firstPicker;
    this.okButton = okButton;
    this.secondPicker = secondPicker;
    this.titleText = titleText;
    this.pickerUnitText = pickerUnitText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PickerDialogBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it names the absent view. For example, if
    // pickerLabelText is missing, the message carries its resource name and firstPicker onward are
    // never searched.
    int id;
    missingId: {
      id = ResourceIds.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ResourceIds.pickerLabelText;
      TextView pickerLabelText = ViewBindings.findChildViewById(rootView, id);
      if (pickerLabelText == null) {
        break missingId;
      }

      id = ResourceIds.firstPicker;
      NumberPicker firstPicker = ViewBindings.findChildViewById(rootView, id);
      if (firstPicker == null) {
        break missingId;
      }

      id = ResourceIds.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = ResourceIds.secondPicker;
      NumberPicker secondPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondPicker == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.pickerUnitText;
      TextView pickerUnitText = ViewBindings.findChildViewById(rootView, id);
      if (pickerUnitText == null) {
        break missingId;
      }

      return new PickerDialogBinding((ConstraintLayout) rootView, cancelButton, pickerLabelText,
          firstPicker, okButton, secondPicker, titleText, pickerUnitText);
    }
    // getResourceName gives the package:type/entry name of the failing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the returned view is always the layout root; attachToParent true needs
    // a non-null parent for addView.
    View root = inflater.inflate(LayoutIds2.pickerDialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

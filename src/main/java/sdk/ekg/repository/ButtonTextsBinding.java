/*
 * Binds the button_texts layout: a ConstraintLayout root with a button, two text views and an
 * included heading block wrapped as a HeadingBinding. inflate builds the tree and calls bind. bind
 * checks button, text1, text2 and heading in that order and either returns the holder or throws
 * for the first one missing. The same four lookups appear in ActionButtonsBinding, except that the
 * button here has id button.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class ButtonTextsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final MaterialTextView text1;

  @NonNull
  public final MaterialTextView text2;

  @NonNull
  public final HeadingBinding heading;

  private ButtonTextsBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull MaterialTextView text1, @NonNull MaterialTextView text2,
      @NonNull HeadingBinding heading) {
    this.rootView = rootView;
    this.button = button;
    this.text1 = text1;
    this.text2 = text2;
    this.heading = heading;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonTextsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params. Attachment is a separate addView, so
    // bind receives the inflated root, and that call needs a non-null parent.
    View root = inflater.inflate(sdk.ekg.R.layout.button_texts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonTextsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Trace: with button and text1 found but text2 absent, control jumps past the return with id
    // still set to text2, which the message then names.
    missingId: {
      id = R.id.button;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.text1;
      MaterialTextView text1 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      MaterialTextView text2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.heading;
      View heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }
      HeadingBinding binding_heading = HeadingBinding.bind(heading);

      // The root cast throws ClassCastException if the view passed to bind is not a
      // ConstraintLayout.
      return new ButtonTextsBinding((ConstraintLayout) rootView, button, text1, text2,
          binding_heading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the button_text_heading layout: a ConstraintLayout root holding a button, one text view
 * and an included heading block. inflate creates the tree and delegates to bind. bind resolves
 * button, then text1, then heading, and throws naming the first id it cannot find.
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

public final class ButtonTextHeadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final HeadingBinding heading;

  /**
   * Filled from the view with id text1.
   */
  @NonNull
  public final MaterialTextView text;

  private ButtonTextHeadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull MaterialTextView text,
      @NonNull HeadingBinding heading) {
    this.rootView = rootView;
    this.button = button;
    this.text = text;
    this.heading = heading;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonTextHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. addView below attaches the root when asked, and
    // in that case parent must be non-null.
    View root = inflater.inflate(sdk.ekg.R.layout.button_text_heading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonTextHeadingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // If text1 is absent, the break leaves id set to text1, so the message names it and heading is
    // never looked up.
    missingId: {
      id = R.id.button;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.text1;
      MaterialTextView text = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.heading;
      View heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }
      // If the heading exists but lacks its title or headingTv child, HeadingBinding.bind throws
      // and names that inner id instead.
      HeadingBinding binding_heading = HeadingBinding.bind(heading);

      return new ButtonTextHeadingBinding((ConstraintLayout) rootView, button, text,
          binding_heading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

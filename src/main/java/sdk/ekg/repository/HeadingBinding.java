/*
 * Binds a ConstraintLayout heading block with two text views and offers only bind, so enclosing
 * bindings call it on the included view they find. bind looks up title, then headingTv, and throws
 * naming whichever is missing first.
 */
package sdk.ekg.repository;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class HeadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView heading;

  @NonNull
  public final MaterialTextView subheading;

  /**
   * The view found under id title is stored in subheading, and the one under headingTv is stored
   * in heading.
   */
  private HeadingBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView title,
      @NonNull MaterialTextView heading) {
    this.rootView = rootView;
    this.subheading = title;
    this.heading = heading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.title;
      MaterialTextView title = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.headingTv;
      MaterialTextView heading = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      // Callers pass the included view, so that view must itself be a ConstraintLayout or this
      // cast throws.
      return new HeadingBinding((ConstraintLayout) rootView, title, heading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a ConstraintLayout root that contains a detail button. There is no inflate method, so the
 * class is reached only through bind on a view created elsewhere, as AnimationBinding and
 * RecyclerBinding do.
 */
package sdk.ekg.repository;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class ButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  /**
   * Refers to the same object as rootView, exposed publicly.
   */
  @NonNull
  public final ConstraintLayout layout;

  private ButtonLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull ConstraintLayout layout) {
    this.rootView = rootView;
    this.button = button;
    this.layout = layout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonLayoutBinding bind(@NonNull View rootView) {
    // With only one required child, no labeled block is needed; the check throws directly, naming
    // detailButton.
    int id = R.id.detailButton;
    MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
    if (button == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    ConstraintLayout layout = (ConstraintLayout) rootView;

    return new ButtonLayoutBinding((ConstraintLayout) rootView, button, layout);
  }
}

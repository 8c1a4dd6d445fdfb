/*
 * Binds the list_item_text_icon layout: a ConstraintLayout root with a text view and an included
 * icon block wrapped as an ImageTextBinding. Both inflate overloads lead to bind. bind resolves
 * text, then icon, and throws naming the first one missing.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class TextIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageTextBinding icon;

  @NonNull
  public final MaterialTextView text;

  private TextIconBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView text,
      @NonNull ImageTextBinding icon) {
    this.rootView = rootView;
    this.text = text;
    this.icon = icon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root gets no layout params from a parent and
    // the addView branch is skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, its layout params are applied. Attaching is left to addView, which
    // needs that parent.
    View root = inflater.inflate(sdk.ekg.R.layout.list_item_text_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextIconBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.text;
      MaterialTextView text = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.icon;
      View icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      // The icon view must contain image, itemTitle and subtitle, or ImageTextBinding.bind throws
      // naming the inner id.
      ImageTextBinding binding_icon = ImageTextBinding.bind(icon);

      return new TextIconBinding((ConstraintLayout) rootView, text, binding_icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

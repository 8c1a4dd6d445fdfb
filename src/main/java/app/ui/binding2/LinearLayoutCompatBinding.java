/*
 * Binds a row layout made of an included icon-text header, a divider and a LinearLayoutCompat of
 * sub-items. bind resolves the include first and wraps it in its own IconTextBinding, then finds
 * the divider and the container. It throws a NullPointerException naming the first id not found,
 * and the root ConstraintLayout also serves as footerLayout.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearLayoutCompatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat subItemContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final IconTextBinding headerBinding;

  @NonNull
  public final ConstraintLayout footerLayout;

  private LinearLayoutCompatBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconTextBinding headerBinding, @NonNull View divider,
      @NonNull LinearLayoutCompat buttonRow, @NonNull ConstraintLayout footerLayout) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.divider = divider;
    this.subItemContainer = buttonRow;
    this.footerLayout = footerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearLayoutCompatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards keeps the parent's layout params while
    // leaving the choice to the caller; a true flag requires a non-null parent.
    View root = inflater.inflate(LayoutIds.linearLayoutCompatRow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearLayoutCompatBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.iconTextInclude;
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // The include's own root is passed to IconTextBinding.bind, which runs before the divider
      // and button row are looked up, so anything it throws ends this bind first.
      IconTextBinding binding_headerBinding = IconTextBinding.bind(headerBinding);

      id = ViewIds.separatorView;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.buttonRowLayout;
      LinearLayoutCompat buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      // footerLayout is not looked up: it is the root view itself, the same object getRoot
      // returns.
      ConstraintLayout footerLayout = (ConstraintLayout) rootView;

      return new LinearLayoutCompatBinding((ConstraintLayout) rootView, binding_headerBinding,
          divider, buttonRow, footerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

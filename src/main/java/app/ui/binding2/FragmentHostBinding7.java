/*
 * Binds a layout whose ConstraintLayout root holds one FragmentContainerView, found under the
 * ecgNav id. Both inflate overloads end in bind. bind throws NullPointerException with the id's
 * resource name if that container is missing, and otherwise wraps the root and the container.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class FragmentHostBinding7 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView ecgNav;

  private FragmentHostBinding7(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView ecgNav) {
    this.rootView = rootView;
    this.ecgNav = ecgNav;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostBinding7 inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is inflated detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostBinding7 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.fragment_host7, parent, false);
    // Attaching needs a non-null parent; a null parent with attachToParent true throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostBinding7 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.ecgNav;
      FragmentContainerView ecgNav = ViewBindings.findChildViewById(rootView, id);
      if (ecgNav == null) {
        break missingId;
      }

      return new FragmentHostBinding7((ConstraintLayout) rootView, ecgNav);
    }
    // Reachable only when the single lookup returned null, so this always names the ecgNav
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

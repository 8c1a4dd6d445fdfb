/*
 * Wraps the main fragment layout: a ConstraintLayout root holding a header panel and a
 * FragmentContainerView. inflate builds the view tree and attaches it only on request, then bind
 * locates both children. The header is wrapped in its own CheckpointPanelBinding, so callers reach
 * its views through headerPanel. Lookups run in a fixed order and stop at the first missing child.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class MainFragmentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final CheckpointPanelBinding headerPanel;

  public final FragmentContainerView fragmentContainer;

  private MainFragmentBinding(ConstraintLayout rootView, CheckpointPanelBinding headerPanel,
      FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.headerPanel = headerPanel;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MainFragmentBinding inflate(LayoutInflater inflater) {
    // Passing a null parent and false gives a detached tree; passing true here would fail on
    // parent.addView.
    return inflate(inflater, null, false);
  }

  public static MainFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attach is kept false so the parent, when given, only supplies LayoutParams; the addView
    // below does any attaching.
    View root = inflater.inflate(LayoutIds2.main_fragment2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainFragmentBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = ResourceIds.mainHeaderPanel;
      View headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      // Runs only after the header was found, so the nested bind never receives null.
      CheckpointPanelBinding binding_headerPanel = CheckpointPanelBinding.bind(headerPanel);

      id = ResourceIds.mainFragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new MainFragmentBinding((ConstraintLayout) rootView, binding_headerPanel,
          fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

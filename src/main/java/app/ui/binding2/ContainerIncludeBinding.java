/*
 * Binds a layout whose views are inflated straight into a given parent, so the parent itself
 * serves as the binding root. inflate requires a non-null parent, adds the layout to it, and then
 * bind finds the one required child and keeps it beside the root. A missing child ends in a
 * NullPointerException naming its resource.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ContainerIncludeBinding implements ViewBinding {
  private final View rootView;

  public final View includedView;

  private ContainerIncludeBinding(View rootView, View includedView) {
    this.rootView = rootView;
    this.includedView = includedView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ContainerIncludeBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Null is rejected up front because both the inflate call and bind use the parent as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(LayoutIds2.container_include2, parent);
    return bind(parent);
  }

  public static ContainerIncludeBinding bind(View root) {
    // Looks up the required child; if it is missing, reports its resource name.
    int id;
    missingId: {
      id = ResourceIds.containerIncludedView;
      View includedView = ViewBindings.findChildViewById(root, id);
      if (includedView == null) {
        break missingId;
      }

      return new ContainerIncludeBinding(root, includedView);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds an options panel, rooted at a NestedScrollView, to two icons, a title and an
 * OptionsViewGroup. inflate loads the options_panel layout and passes its root to bind. bind looks
 * up the four children in order and throws a NullPointerException naming the first missing id;
 * getRoot returns the cast root. Unlike some sibling bindings, it offers no inflate overload
 * without a parent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.commonresources.view.OptionsViewGroup;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class OptionsPanelBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final OptionsViewGroup optionsGroup;

  private OptionsPanelBinding(@NonNull NestedScrollView rootView, @NonNull ImageView iconView,
      @NonNull TextView titleText, @NonNull ImageView secondIcon,
      @NonNull OptionsViewGroup optionsGroup) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.titleText = titleText;
    this.secondIcon = secondIcon;
    this.optionsGroup = optionsGroup;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsPanelBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; after a break it identifies the missing view for the message
    // below.
    int id;
    // Leaving the block early means the view with this id is missing.
    missingId: {
      id = ResourceIds.options_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.options_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.options_second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = ResourceIds.options_group;
      OptionsViewGroup optionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionsGroup == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated root is not a NestedScrollView.
      return new OptionsPanelBinding((NestedScrollView) rootView, iconView, titleText, secondIcon,
          optionsGroup);
    }
    // For example, if options_group is absent, id still holds it and the message ends with
    // id/options_group.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static OptionsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back. Attaching is done by hand below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.options_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

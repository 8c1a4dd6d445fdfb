/*
 * Binds a section row rooted at a LinearLayout to two labels, two icons and a divider. bind looks
 * up these five children by id in a fixed order and builds the binding only when all are present.
 * Otherwise it throws a NullPointerException naming the first absent id. There is no inflate
 * method here, so callers supply an already inflated view.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class SectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView iconTwo;

  private SectionBinding(@NonNull LinearLayout rootView, @NonNull TextView labelOne,
      @NonNull TextView labelTwo, @NonNull ImageView iconOne, @NonNull View dividerView,
      @NonNull ImageView iconTwo) {
    this.rootView = rootView;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.iconOne = iconOne;
    this.dividerView = dividerView;
    this.iconTwo = iconTwo;
  }

  @NonNull
  public static SectionBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it names the first view not found. For example,
    // with section_divider absent, the labels and first icon are found and the message ends in
    // id/section_divider.
    int id;
    // Leaving the block early means the view with this id is missing.
    missingId: {
      id = ResourceIds.section_label_one;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.section_label_two;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = ResourceIds.section_icon_one;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = ResourceIds.section_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ResourceIds.section_icon_two;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a LinearLayout; it runs only
      // after all five lookups succeed.
      return new SectionBinding((LinearLayout) rootView, labelOne, labelTwo, iconOne, dividerView,
          iconTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}

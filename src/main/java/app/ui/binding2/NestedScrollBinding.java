/*
 * Binds a scrolling screen whose root is a NestedScrollView holding constraint helpers, images, a
 * RecyclerView and two included rows. bind checks ten ids in order. It passes the two row views to
 * ButtonBarBinding2.bind and stores only the resulting nested bindings. inflate builds the tree
 * from LayoutIds2.scrollPanel and goes through bind, so a missing view fails the same way on both
 * paths.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class NestedScrollBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ButtonBarBinding2 firstRow;

  @NonNull
  public final ButtonBarBinding2 secondRow;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so setting
   * visibility on group or extraGroup affects several views at once.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Group extraGroup;

  @NonNull
  public final View divider;

  /**
   * Parameter order follows bind's lookup order; the two rows come fifth and sixth, after the
   * RecyclerView.
   */
  private NestedScrollBinding(@NonNull NestedScrollView rootView, @NonNull Group group,
      @NonNull Guideline guideline, @NonNull ImageView image, @NonNull RecyclerView recyclerView,
      @NonNull ButtonBarBinding2 firstRow, @NonNull ButtonBarBinding2 secondRow,
      @NonNull ImageView badge, @NonNull Barrier barrier, @NonNull Group extraGroup,
      @NonNull View divider) {
    this.rootView = rootView;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.group = group;
    this.guideline = guideline;
    this.image = image;
    this.badge = badge;
    this.recyclerView = recyclerView;
    this.barrier = barrier;
    this.extraGroup = extraGroup;
    this.divider = divider;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root to parent only when attachToParent is true,
    // which requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.scrollPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NestedScrollBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      // Group, Guideline and Barrier are ConstraintLayout helpers, but they are found by id like
      // any other view and are just as required.
      id = ResourceIds.contentGroup;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = ResourceIds.contentGuideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ResourceIds.headerImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ResourceIds.itemList;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.firstRow;
      View firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }
      // Both rows use the same binding class, but each call gets its own view, so firstRow and
      // secondRow hold separate nested bindings. An exception from inside either call propagates
      // out of this method unchanged.
      ButtonBarBinding2 binding_firstRow = ButtonBarBinding2.bind(firstRow);

      id = ResourceIds.secondRow;
      View secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }
      // secondRow is bound only after firstRow has succeeded, so a problem in the first row is
      // reported first.
      ButtonBarBinding2 binding_secondRow = ButtonBarBinding2.bind(secondRow);

      id = ResourceIds.badgeImage;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = ResourceIds.badgeBarrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ResourceIds.extraGroup;
      Group extraGroup = ViewBindings.findChildViewById(rootView, id);
      if (extraGroup == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      // divider is typed as plain View, so a view of any class with this id is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Requires the root itself to be a NestedScrollView; any other root class throws
      // ClassCastException.
      return new NestedScrollBinding((NestedScrollView) rootView, group, guideline, image,
          recyclerView, binding_firstRow, binding_secondRow, badge, barrier, extraGroup,
          divider);
    }
    // Only the ten ids checked directly here can reach this message; failures inside the rows'
    // nested bindings never do.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a ConstraintLayout that holds a text input, a chip group inside a horizontal scroll view,
 * a RecyclerView, two icons, a button, a barrier and three text views. inflate builds the tree
 * from LayoutIds2.editTextChipGroupLayout, optionally attaches it to the parent, and forwards the
 * root to bind. bind resolves eleven children by id and constructs the object only when every one
 * is present. The resulting object just holds references to views that already exist.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.chip.ChipGroup;

public final class EditTextChipGroupBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final TextView countText;

  @NonNull
  public final ChipGroup chipGroupTags;

  @NonNull
  public final HorizontalScrollView chipHorizontalView;

  @NonNull
  public final TextView addTagsView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final RecyclerView resultList;

  /**
   * Two parameters are stored under different field names: chipScroll becomes chipHorizontalView
   * and hintText becomes addTagsView. The other parameters keep their names.
   */
  private EditTextChipGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton actionButton, @NonNull Barrier barrier,
      @NonNull ImageView clearIcon, @NonNull TextView countText,
      @NonNull ChipGroup chipGroup, @NonNull HorizontalScrollView chipScroll,
      @NonNull TextView hintText, @NonNull TextView titleText,
      @NonNull EditText searchInput, @NonNull ImageView iconView,
      @NonNull RecyclerView resultList) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.barrier = barrier;
    this.clearIcon = clearIcon;
    this.countText = countText;
    this.chipGroupTags = chipGroup;
    this.chipHorizontalView = chipScroll;
    this.addTagsView = hintText;
    this.titleText = titleText;
    this.searchInput = searchInput;
    this.iconView = iconView;
    this.resultList = resultList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No single-argument overload is declared here, so callers always supply a parent and an attach
   * flag.
   */
  @NonNull
  public static EditTextChipGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false but a non-null parent lets LayoutInflater build layout
    // params from that parent, while leaving the actual attachment to the step below.
    View root = inflater.inflate(LayoutIds2.editTextChipGroupLayout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound whether or not it was attached. A missing child therefore throws here even
    // when the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static EditTextChipGroupBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = ResourceIds.searchTitleText;
      TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.searchActionButton;
      AppCompatButton actionButton = (AppCompatButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.searchIcon;
      ImageView iconView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.chipGroup;
      ChipGroup chipGroup = (ChipGroup) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = ResourceIds.chipScroll;
      HorizontalScrollView chipScroll = (HorizontalScrollView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chipScroll == null) {
        break missingId;
      }

      id = ResourceIds.clearIcon;
      ImageView clearIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = ResourceIds.hintText;
      TextView hintText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.searchInput;
      EditText searchInput = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // The Barrier is a ConstraintLayout helper, but it is a View, so it is looked up and cast
      // like any ordinary child.
      id = ResourceIds.searchBarrier;
      Barrier barrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ResourceIds.resultList;
      RecyclerView resultList = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = ResourceIds.countText;
      TextView countText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, which differs from the lookup order above.
      // Swapping two same-typed arguments, such as clearIcon and iconView, would compile but bind
      // the wrong views.
      return new EditTextChipGroupBinding((ConstraintLayout) rootView, actionButton, barrier,
          clearIcon, countText, chipGroup, chipScroll, hintText, titleText, searchInput, iconView,
          resultList);
    }
    // For example, if only the RecyclerView is absent, the eight earlier lookups succeed, id ends
    // as ResourceIds.resultList, and the exception names that resource. countText is then never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a row layout whose constraint-layout root contains an included header, a title, a divider,
 * an icon and a label. inflate creates the row and calls bind. bind finds each child by ID, wraps
 * the included header in its own HeaderBinding, and returns one object that exposes the nested
 * binding alongside the row's own views. The root is reachable twice, through getRoot and through
 * container.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public final class IncludedRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderBinding includedHeader;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  private IncludedRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderBinding includedHeader, @NonNull TextView titleText, @NonNull View divider,
      @NonNull ConstraintLayout container, @NonNull ImageView icon, @NonNull TextView label) {
    this.rootView = rootView;
    this.includedHeader = includedHeader;
    this.titleText = titleText;
    this.divider = divider;
    this.container = container;
    this.icon = icon;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with no parent and no attachment, so the root's XML layout params are not applied
    // until the caller adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludedRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.included_row, parent, false);
    // parent must be non-null here, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludedRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ResourceIds.included_header;
      // The header is fetched as a plain View because HeaderBinding.bind, not this class, deals
      // with its concrete type.
      View includedHeader = ViewBindings.findChildViewById(rootView, id);
      if (includedHeader == null) {
        break missingId;
      }
      // The header is bound as soon as it is found, before the title, divider, icon and label are
      // checked. If this call throws, none of those lookups run.
      HeaderBinding binding_includedHeader = HeaderBinding.bind(includedHeader);

      id = ResourceIds.row_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.row_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // container is the root itself. It cannot fail and does not change id, so a later missing
      // icon still reports row_icon.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ResourceIds.row_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.row_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The first argument and container are the same root object, so the field and getRoot refer
      // to one view.
      return new IncludedRowBinding((ConstraintLayout) rootView, binding_includedHeader, titleText,
          divider, container, icon, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

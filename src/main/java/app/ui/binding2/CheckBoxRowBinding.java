/*
 * Binds a check-box row layout to final typed fields so callers reach its icon, container, check
 * box, image, label and footer without repeated id lookups. bind looks the children up in a fixed
 * order and stops at the first one not found, reporting that id. inflate creates the layout and
 * then calls bind, and each field keeps the reference taken once at bind time.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckBoxRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox tagsCheckBox;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final AppCompatImageView addIconIV;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final TextView label;

  /**
   * Parameter order differs from field order: bind passes the icon first, which is stored in
   * addIconIV, and the check box is stored in tagsCheckBox.
   */
  private CheckBoxRowBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull LinearLayout container, @NonNull CheckBox checkBox, @NonNull ImageView image,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView label,
      @NonNull ConstraintLayout footerLayout) {
    this.rootView = rootView;
    this.addIconIV = icon;
    this.container = container;
    this.tagsCheckBox = checkBox;
    this.image = image;
    this.contentLayout = contentLayout;
    this.label = label;
    this.footerLayout = footerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckBoxRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.checkBoxRow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckBoxRowBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      // Because id is reassigned before each lookup, the exception below names the first missing
      // child. With icon and container present but the check box absent, id still holds
      // ViewIds.rowCheckBox when the break happens.
      id = ViewIds.rowIcon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.rowContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.rowCheckBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ViewIds.rowImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // No lookup here: contentLayout is the root view itself, so it and getRoot return the same
      // ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewIds.rowLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.rowFooterLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      return new CheckBoxRowBinding((ConstraintLayout) rootView, icon, container, checkBox, image,
          contentLayout, label, footerLayout);
    }
    // getResourceName turns the numeric id into its full resource name for the message, so the
    // failure points to the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

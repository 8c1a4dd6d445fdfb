/*
 * Binds a settings item layout rooted in a NestedScrollView. inflate builds it from
 * LayoutIds2.settingsItem, and bind finds seven children by id before constructing the object.
 * Three of those ids, for the icon, arrow and badge, are the same ones ResultsPanelBinding looks
 * up. The first absent view stops bind with a NullPointerException carrying its resource name.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class SettingsItemBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * This is typed as a plain ImageView, while ResultsPanelBinding reads the same itemIcon id as
   * AppCompatImageView, so the two bindings accept different view classes for one id.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final AppCompatImageView arrowIcon;

  @NonNull
  public final AppCompatTextView badgeText;

  private SettingsItemBinding(@NonNull NestedScrollView rootView, @NonNull ImageView icon,
      @NonNull TextView titleText, @NonNull CheckBox checkBox, @NonNull TextView subtitleText,
      @NonNull TextView summaryText, @NonNull AppCompatImageView arrowIcon,
      @NonNull AppCompatTextView badgeText) {
    this.rootView = rootView;
    this.icon = icon;
    this.titleText = titleText;
    this.checkBox = checkBox;
    this.subtitleText = subtitleText;
    this.summaryText = summaryText;
    this.arrowIcon = arrowIcon;
    this.badgeText = badgeText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater only uses parent for layout params. The manual addView
    // that follows needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.settingsItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The search starts with the shared icon id. A missing icon is reported even if every later
      // view is also absent.
      id = ResourceIds.itemIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.settingsTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.settingsCheckBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ResourceIds.settingsSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.settingsSummaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = ResourceIds.itemArrowIcon;
      AppCompatImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      // This must be an AppCompatTextView. Another TextView subclass under this id fails the
      // implicit cast on assignment.
      id = ResourceIds.itemBadgeText;
      AppCompatTextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      // The NestedScrollView cast is deferred until all seven views are found, so a wrong root
      // type surfaces only in an otherwise complete layout.
      return new SettingsItemBinding((NestedScrollView) rootView, icon, titleText, checkBox,
          subtitleText, summaryText, arrowIcon, badgeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps a settings layout, a NestedScrollView root with a title, a button, nineteen numbered
 * detail text views, and two panels bound through TextRowBinding and HeaderRowBinding. It has no
 * inflate, so callers inflate the layout themselves and pass its root to bind. bind checks
 * twenty-three children in a fixed order and wraps each panel as soon as it is found. It stops at
 * the first absent child with a NullPointerException naming that resource.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class SettingsBinding implements ViewBinding {
  /**
   * The root view itself, returned by getRoot with its concrete type.
   */
  private final NestedScrollView rootView;

  public final TextView titleText;

  /**
   * A TextRowBinding over the found header view, not the view itself.
   */
  public final TextRowBinding headerPanel;

  /**
   * Found between the two panels, so its check runs after TextRowBinding.bind.
   */
  public final Button actionButton;

  /**
   * A HeaderRowBinding built over the found status view.
   */
  public final HeaderRowBinding statusPanel;

  /**
   * The nineteen detail fields map one to one, by number, onto settingsDetailText1 through
   * settingsDetailText19.
   */
  public final TextView detailText1;

  public final TextView detailText2;

  public final TextView detailText3;

  public final TextView detailText4;

  public final TextView detailText5;

  public final TextView detailText6;

  public final TextView detailText7;

  public final TextView detailText8;

  public final TextView detailText9;

  public final TextView detailText10;

  public final TextView detailText11;

  public final TextView detailText12;

  public final TextView detailText13;

  public final TextView detailText14;

  public final TextView detailText15;

  public final TextView detailText16;

  public final TextView detailText17;

  public final TextView detailText18;

  public final TextView detailText19;

  /**
   * Private, so instances come only from bind, after every view argument has been checked for
   * null.
   */
  private SettingsBinding(NestedScrollView rootView, TextView titleText,
      TextRowBinding headerPanel, Button actionButton, HeaderRowBinding statusPanel,
      TextView detailText1, TextView detailText2, TextView detailText3, TextView detailText4,
      TextView detailText5, TextView detailText6, TextView detailText7, TextView detailText8,
      TextView detailText9, TextView detailText10, TextView detailText11, TextView detailText12,
      TextView detailText13, TextView detailText14, TextView detailText15, TextView detailText16,
      TextView detailText17, TextView detailText18, TextView detailText19) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.headerPanel = headerPanel;
    this.actionButton = actionButton;
    this.statusPanel = statusPanel;
    this.detailText1 = detailText1;
    this.detailText2 = detailText2;
    this.detailText3 = detailText3;
    this.detailText4 = detailText4;
    this.detailText5 = detailText5;
    this.detailText6 = detailText6;
    this.detailText7 = detailText7;
    this.detailText8 = detailText8;
    this.detailText9 = detailText9;
    this.detailText10 = detailText10;
    this.detailText11 = detailText11;
    this.detailText12 = detailText12;
    this.detailText13 = detailText13;
    this.detailText14 = detailText14;
    this.detailText15 = detailText15;
    this.detailText16 = detailText16;
    this.detailText17 = detailText17;
    this.detailText18 = detailText18;
    this.detailText19 = detailText19;
  }

  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * The root must be a NestedScrollView; the cast happens last, so a wrong root type with all
   * children present throws ClassCastException instead of the missing-view error.
   */
  public static SettingsBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = ResourceIds.settingsTitleText;
      // Each step sets id before searching, so when a break fires, id names exactly the child that
      // was not found.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.settingsHeaderPanel;
      // Looked up as a plain View because only TextRowBinding.bind needs it.
      View headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      // Wrapped at once, so any failure inside TextRowBinding.bind surfaces before the button and
      // later children are checked.
      TextRowBinding binding_headerPanel = TextRowBinding.bind(headerPanel);

      id = ResourceIds.settingsActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.settingsStatusPanel;
      // Also taken as a plain View and handed to HeaderRowBinding.bind straight after the null
      // check.
      View statusPanel = ViewBindings.findChildViewById(rootView, id);
      if (statusPanel == null) {
        break missingId;
      }
      HeaderRowBinding binding_statusPanel = HeaderRowBinding.bind(statusPanel);

      // The detail views are searched in ascending number order; for example, if detailText1 to
      // detailText6 exist but the seventh does not, id is settingsDetailText7 and the later twelve
      // are never searched.
      id = ResourceIds.settingsDetailText1;
      TextView detailText1 = ViewBindings.findChildViewById(rootView, id);
      if (detailText1 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText2;
      TextView detailText2 = ViewBindings.findChildViewById(rootView, id);
      if (detailText2 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText3;
      TextView detailText3 = ViewBindings.findChildViewById(rootView, id);
      if (detailText3 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText4;
      TextView detailText4 = ViewBindings.findChildViewById(rootView, id);
      if (detailText4 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText5;
      TextView detailText5 = ViewBindings.findChildViewById(rootView, id);
      if (detailText5 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText6;
      TextView detailText6 = ViewBindings.findChildViewById(rootView, id);
      if (detailText6 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText7;
      TextView detailText7 = ViewBindings.findChildViewById(rootView, id);
      if (detailText7 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText8;
      TextView detailText8 = ViewBindings.findChildViewById(rootView, id);
      if (detailText8 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText9;
      TextView detailText9 = ViewBindings.findChildViewById(rootView, id);
      if (detailText9 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText10;
      TextView detailText10 = ViewBindings.findChildViewById(rootView, id);
      if (detailText10 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText11;
      TextView detailText11 = ViewBindings.findChildViewById(rootView, id);
      if (detailText11 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText12;
      TextView detailText12 = ViewBindings.findChildViewById(rootView, id);
      if (detailText12 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText13;
      TextView detailText13 = ViewBindings.findChildViewById(rootView, id);
      if (detailText13 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText14;
      TextView detailText14 = ViewBindings.findChildViewById(rootView, id);
      if (detailText14 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText15;
      TextView detailText15 = ViewBindings.findChildViewById(rootView, id);
      if (detailText15 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText16;
      TextView detailText16 = ViewBindings.findChildViewById(rootView, id);
      if (detailText16 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText17;
      TextView detailText17 = ViewBindings.findChildViewById(rootView, id);
      if (detailText17 == null) {
        break missingId;
      }

      id = ResourceIds.settingsDetailText18;
      TextView detailText18 = ViewBindings.findChildViewById(rootView, id);
      if (detailText18 == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor means all twenty-three children were found.
      id = ResourceIds.settingsDetailText19;
      TextView detailText19 = ViewBindings.findChildViewById(rootView, id);
      if (detailText19 == null) {
        break missingId;
      }

      // Arguments follow the constructor's order exactly; because every detail field is a
      // TextView, swapping two here would compile and silently cross the public fields.
      return new SettingsBinding((NestedScrollView) rootView, titleText, binding_headerPanel,
          actionButton, binding_statusPanel, detailText1, detailText2, detailText3, detailText4,
          detailText5, detailText6, detailText7, detailText8, detailText9, detailText10,
          detailText11, detailText12, detailText13, detailText14, detailText15, detailText16,
          detailText17, detailText18, detailText19);
    }
    // Reachable only through a break, since the block otherwise returns; id then holds the
    // constant of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // Resource names read as package, type and entry, so the message identifies the absent view
    // even though the numbered detail fields share one type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a row layout whose root is a ConstraintLayout, exposing four text views, a footer text
 * view and four separator views as typed fields. The static bind method casts the root, looks up
 * nine children by id in a set order, and calls the private constructor only once all of them are
 * found, so callers get either a fully populated object or an exception. No inflate method is
 * declared here, so callers inflate the layout themselves and pass its root to bind.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;

public final class ConstraintLayoutBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root itself, not a child: bind stores the same cast root in both rootView and this
   * field.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

  @NonNull
  public final View separator3;

  @NonNull
  public final View separator4;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView valueText;

  private ConstraintLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView footerText,
      @NonNull View separator1, @NonNull View separator2, @NonNull View separator3,
      @NonNull View separator4, @NonNull TextView subtitleText, @NonNull TextView titleText,
      @NonNull TextView unitText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.footerText = footerText;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.unitText = unitText;
    this.valueText = valueText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a ConstraintLayout, because the cast at the top of bind runs before any
   * lookup. A root of another type fails with ClassCastException before any child is checked.
   */
  @NonNull
  public static ConstraintLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = ResourceIds.rowTitleText;
      TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.rowSubtitleText;
      TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.rowValueText;
      TextView valueText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ResourceIds.rowUnitText;
      TextView unitText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      // The child with id valueText is stored as footerText, while the view stored as valueText
      // comes from rowValueText above.
      id = ResourceIds.valueText;
      TextView footerText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The four separators are read as plain View, so whatever view type carries these ids is
      // accepted without a cast.
      id = ResourceIds.rowSeparator1;
      View separator1 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = ResourceIds.rowSeparator2;
      View separator2 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = ResourceIds.rowSeparator3;
      View separator3 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (separator3 == null) {
        break missingId;
      }

      id = ResourceIds.rowSeparator4;
      View separator4 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (separator4 == null) {
        break missingId;
      }

      // The cast root is passed twice, once as rootView and once as contentLayout. The remaining
      // arguments follow the constructor's order, not the lookup order, so swapping two TextView
      // arguments would still compile but bind the wrong views.
      return new ConstraintLayoutBinding((ConstraintLayout) rootView, contentLayout, footerText,
          separator1, separator2, separator3, separator4, subtitleText, titleText, unitText, valueText);
    }
    // Reached only through a break, so id is the first absent child. getResourceName turns that
    // numeric id into its full resource name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout whose root is a NestedScrollView and exposes twenty-two children. These are
 * mostly text views, plus two image views, a ConstraintLayout container, a CardView, a separator
 * and a FragmentContainerView. inflate builds the tree from LayoutIds2.scrollViewLayout,
 * optionally attaches it, and calls bind. bind checks every child in a fixed order and constructs
 * the binding only when none is missing. The object only holds references; it neither reads nor
 * changes the views.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ScrollViewBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Typed as NestedScrollView, so getRoot returns the scroll view itself and callers can use its
   * scrolling methods without a cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView extraText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView footnoteText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView heading;

  /**
   * Exposed as a ConstraintLayout. The other children are still looked up from rootView, not
   * through this container.
   */
  @NonNull
  public final ConstraintLayout infoContainer;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Kept with its CardView type so callers can use card-specific setters without casting.
   */
  @NonNull
  public final CardView summaryCard;

  @NonNull
  public final TextView timeText;

  /**
   * Only a reference to the container view is held here; this class puts no fragment into it.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView valueText;

  /**
   * Parameter order matches both the field declarations' assignments below and the lookup order in
   * bind, which keeps the long argument list in bind aligned one-to-one.
   */
  private ScrollViewBinding(@NonNull NestedScrollView rootView, @NonNull ImageView imageView,
      @NonNull TextView subtitleText, @NonNull TextView titleText, @NonNull TextView labelText,
      @NonNull TextView amountText, @NonNull ConstraintLayout infoContainer,
      @NonNull TextView dateText, @NonNull TextView timeText, @NonNull TextView statusText,
      @NonNull TextView valueText, @NonNull FragmentContainerView fragmentContainer,
      @NonNull TextView noteText, @NonNull CardView summaryCard, @NonNull TextView headerText,
      @NonNull TextView footerText, @NonNull TextView captionText, @NonNull View separator,
      @NonNull TextView heading, @NonNull ImageView statusIcon, @NonNull TextView unitText,
      @NonNull TextView extraText, @NonNull TextView footnoteText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.labelText = labelText;
    this.amountText = amountText;
    this.infoContainer = infoContainer;
    this.dateText = dateText;
    this.timeText = timeText;
    this.statusText = statusText;
    this.valueText = valueText;
    this.fragmentContainer = fragmentContainer;
    this.noteText = noteText;
    this.summaryCard = summaryCard;
    this.headerText = headerText;
    this.footerText = footerText;
    this.captionText = captionText;
    this.separator = separator;
    this.heading = heading;
    this.statusIcon = statusIcon;
    this.unitText = unitText;
    this.extraText = extraText;
    this.footnoteText = footnoteText;
  }

  /**
   * Returns the NestedScrollView that was given to bind, narrowing ViewBinding's View return type.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument overload is declared, so callers always pass a parent, which may be
   * null, and a flag.
   */
  @NonNull
  public static ScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from it
    // without adding the view yet.
    View root = inflater.inflate(LayoutIds2.scrollViewLayout, parent, false);
    // parent must be non-null when attachToParent is true, because it is used here without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing child throws with the root possibly already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ScrollViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Twenty-two lookups run in this order, and the first null breaks out with id naming that
    // view. For example, a missing noteText leaves the eleven views found before it unused, sets
    // id to ResourceIds.noteText, and skips the ten later lookups.
    missingId: {
      id = ResourceIds.summaryImage;
      ImageView imageView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.summarySubtitleText;
      TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.summaryTitleText;
      TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.summaryLabelText;
      TextView labelText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.amountText;
      TextView amountText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      // Cast to ConstraintLayout, so a different layout type under this id raises
      // ClassCastException rather than the missing-view exception.
      id = ResourceIds.infoContainer;
      ConstraintLayout infoContainer = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = ResourceIds.dateText;
      TextView dateText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.timeText;
      TextView timeText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      TextView statusText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.summaryValueText;
      TextView valueText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Cast to FragmentContainerView, so the view under this id must be that class or a subclass.
      id = ResourceIds.fragmentContainer;
      FragmentContainerView fragmentContainer = (FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = ResourceIds.noteText;
      TextView noteText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.summaryCard;
      CardView summaryCard = (CardView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = ResourceIds.headerText;
      TextView headerText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = ResourceIds.footerText;
      TextView footerText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ResourceIds.captionText;
      TextView captionText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The separator is kept as a plain View; it is the only child in this method taken without a
      // cast.
      id = ResourceIds.summarySeparator;
      View separator = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = ResourceIds.summaryHeading;
      TextView heading = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = ResourceIds.statusIcon;
      ImageView statusIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = ResourceIds.unitText;
      TextView unitText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = ResourceIds.extraText;
      TextView extraText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = ResourceIds.footnoteText;
      TextView footnoteText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footnoteText == null) {
        break missingId;
      }

      // The root cast to NestedScrollView happens only here, after all lookups pass. Many
      // arguments are TextView, so swapping two of them would compile but bind the wrong view.
      return new ScrollViewBinding((NestedScrollView) rootView, imageView, subtitleText,
          titleText, labelText, amountText, infoContainer, dateText, timeText, statusText, valueText, fragmentContainer, noteText,
          summaryCard, headerText, footerText, captionText, separator, heading, statusIcon, unitText, extraText,
          footnoteText);
    }
    // Reached only through a break, so id names the first absent child. Children after it were
    // never looked up and may be missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

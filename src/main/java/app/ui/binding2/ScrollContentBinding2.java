/*
 * Binds the scroll content layout: a NestedScrollView root whose descendants include text views,
 * marker images, a Barrier, a summary CardView and six LinearLayoutCompat rows separated by plain
 * View dividers. Both inflate overloads inflate LayoutIds2.scrollContent without attaching it,
 * optionally add it to a parent, and pass it to bind. bind walks the IDs in the same order as the
 * fields and constructor parameters. It stops at the first absent view with a NullPointerException
 * that names its resource. The root is reached through getRoot and the children through public
 * fields.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the 51 required child views of the scroll content layout. bind finds each one once and
 * stores it in a final field, so no field is ever null once an instance exists.
 */
public final class ScrollContentBinding2 implements ViewBinding {
  /**
   * Returned by getRoot with its concrete NestedScrollView type, which still satisfies
   * ViewBinding's getRoot because Java allows a narrower return type in an override.
   */
  private final NestedScrollView root;

  /**
   * The fields are public and final, so callers read them directly and cannot replace a view once
   * bound.
   */
  public final TextView headerText;

  /**
   * Barrier is a ConstraintLayout helper rather than a visible widget, but as a View with an ID it
   * is found by the same lookup as the rest.
   */
  public final Barrier barrier;

  public final TextView labelText;

  /**
   * Typed as plain View, so any widget carrying this ID passes the lookup without a
   * ClassCastException; the other divider fields work the same way.
   */
  public final View labelDivider;

  public final TextView detailText;

  public final TextView valueText;

  public final TextView unitText;

  public final ImageView iconImage;

  public final TextView captionText;

  public final TextView footerText;

  public final TextView statusText;

  /**
   * infoRow and the six numbered rows are LinearLayoutCompat, so the views with those IDs must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  public final LinearLayoutCompat infoRow;

  public final TextView infoTitleText;

  public final TextView infoValueText;

  public final TextView infoUnitText;

  /**
   * The six marker ImageViews share a type, so a swapped ID or constructor argument among them
   * compiles without complaint.
   */
  public final ImageView firstMarkerImage;

  public final ImageView secondMarkerImage;

  public final ImageView thirdMarkerImage;

  public final ImageView fourthMarkerImage;

  public final ImageView fifthMarkerImage;

  public final ImageView sixthMarkerImage;

  /**
   * summaryCard is a CardView; the summary icon, image and text fields are looked up from the root
   * like every other field, not from inside the card.
   */
  public final CardView summaryCard;

  public final View summaryDivider;

  public final ImageView summaryIcon;

  public final ImageView summaryImage;

  public final ImageView badgeImage;

  public final TextView summaryTitleText;

  public final TextView leftBadgeText;

  public final TextView middleBadgeText;

  public final TextView moreText;

  public final TextView errorText;

  public final TextView noteText;

  public final TextView extraText;

  public final ImageView arrowIcon;

  public final ImageView checkIcon;

  /**
   * Rows and dividers alternate from firstRow to sixthRow with five dividers; sixthRow has no
   * divider field after it.
   */
  public final LinearLayoutCompat firstRow;

  public final View firstRowDivider;

  public final LinearLayoutCompat secondRow;

  public final View secondRowDivider;

  public final LinearLayoutCompat thirdRow;

  public final View thirdRowDivider;

  public final LinearLayoutCompat fourthRow;

  public final View fourthRowDivider;

  public final LinearLayoutCompat fifthRow;

  public final View fifthRowDivider;

  public final LinearLayoutCompat sixthRow;

  public final TextView hintText;

  public final TextView subheaderText;

  public final TextView titleText;

  public final TextView bottomText;

  public final TextView warningText;

  /**
   * Takes fifty-two parameters, the root plus one per field, in field order; many share TextView
   * or ImageView, so the compiler will not catch arguments passed out of order.
   */
  private ScrollContentBinding2(@NonNull NestedScrollView rootView, @NonNull TextView headerText,
      @NonNull Barrier barrier, @NonNull TextView labelText, @NonNull View labelDivider,
      @NonNull TextView detailText, @NonNull TextView valueText, @NonNull TextView unitText,
      @NonNull ImageView iconImage, @NonNull TextView captionText, @NonNull TextView footerText,
      @NonNull TextView statusText, @NonNull LinearLayoutCompat infoRow,
      @NonNull TextView infoTitleText, @NonNull TextView infoValueText,
      @NonNull TextView infoUnitText, @NonNull ImageView firstMarkerImage,
      @NonNull ImageView secondMarkerImage, @NonNull ImageView thirdMarkerImage,
      @NonNull ImageView fourthMarkerImage, @NonNull ImageView fifthMarkerImage,
      @NonNull ImageView sixthMarkerImage, @NonNull CardView summaryCard,
      @NonNull View summaryDivider, @NonNull ImageView summaryIcon,
      @NonNull ImageView summaryImage, @NonNull ImageView badgeImage,
      @NonNull TextView summaryTitleText, @NonNull TextView leftBadgeText,
      @NonNull TextView middleBadgeText, @NonNull TextView moreText, @NonNull TextView errorText,
      @NonNull TextView noteText, @NonNull TextView extraText, @NonNull ImageView arrowIcon,
      @NonNull ImageView checkIcon, @NonNull LinearLayoutCompat firstRow,
      @NonNull View firstRowDivider, @NonNull LinearLayoutCompat secondRow,
      @NonNull View secondRowDivider, @NonNull LinearLayoutCompat thirdRow,
      @NonNull View thirdRowDivider, @NonNull LinearLayoutCompat fourthRow,
      @NonNull View fourthRowDivider, @NonNull LinearLayoutCompat fifthRow,
      @NonNull View fifthRowDivider, @NonNull LinearLayoutCompat sixthRow,
      @NonNull TextView hintText, @NonNull TextView subheaderText, @NonNull TextView titleText,
      @NonNull TextView bottomText, @NonNull TextView warningText) {
    // Plain assignments only; nulls were already ruled out by bind, its one caller.
    this.root = rootView;
    this.headerText = headerText;
    this.barrier = barrier;
    this.labelText = labelText;
    this.labelDivider = labelDivider;
    this.detailText = detailText;
    this.valueText = valueText;
    this.unitText = unitText;
    this.iconImage = iconImage;
    this.captionText = captionText;
    this.footerText = footerText;
    this.statusText = statusText;
    this.infoRow = infoRow;
    this.infoTitleText = infoTitleText;
    this.infoValueText = infoValueText;
    this.infoUnitText = infoUnitText;
    this.firstMarkerImage = firstMarkerImage;
    this.secondMarkerImage = secondMarkerImage;
    this.thirdMarkerImage = thirdMarkerImage;
    this.fourthMarkerImage = fourthMarkerImage;
    this.fifthMarkerImage = fifthMarkerImage;
    this.sixthMarkerImage = sixthMarkerImage;
    this.summaryCard = summaryCard;
    this.summaryDivider = summaryDivider;
    this.summaryIcon = summaryIcon;
    this.summaryImage = summaryImage;
    this.badgeImage = badgeImage;
    this.summaryTitleText = summaryTitleText;
    this.leftBadgeText = leftBadgeText;
    this.middleBadgeText = middleBadgeText;
    this.moreText = moreText;
    this.errorText = errorText;
    this.noteText = noteText;
    this.extraText = extraText;
    this.arrowIcon = arrowIcon;
    this.checkIcon = checkIcon;
    this.firstRow = firstRow;
    this.firstRowDivider = firstRowDivider;
    this.secondRow = secondRow;
    this.secondRowDivider = secondRowDivider;
    this.thirdRow = thirdRow;
    this.thirdRowDivider = thirdRowDivider;
    this.fourthRow = fourthRow;
    this.fourthRowDivider = fourthRowDivider;
    this.fifthRow = fifthRow;
    this.fifthRowDivider = fifthRowDivider;
    this.sixthRow = sixthRow;
    this.hintText = hintText;
    this.subheaderText = subheaderText;
    this.titleText = titleText;
    this.bottomText = bottomText;
    this.warningText = warningText;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ScrollContentBinding2 bind(@NonNull View rootView) {
    // Overwritten before each lookup, so when a lookup fails and the block is left, it still holds
    // that lookup's ID for the message below.
    int id;
    // break missingId skips the return and falls through to the throw; only a full run of 51
    // successful lookups reaches the constructor.
    missingId: {
      id = ResourceIds.headerText;
      // findChildViewById loops over the root's direct children and calls findViewById on each, so
      // the root itself never matches; for a NestedScrollView this means a search of its single
      // child's subtree, repeated for each of the 51 IDs.
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = ResourceIds.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ResourceIds.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.labelDivider;
      // Declared as View, so this assignment cannot fail on type; only absence of the ID breaks
      // out.
      View labelDivider = ViewBindings.findChildViewById(rootView, id);
      if (labelDivider == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ResourceIds.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ResourceIds.unitText;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = ResourceIds.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.infoRow;
      // If the view with this ID is not a LinearLayoutCompat, the generic result is cast at this
      // assignment and throws ClassCastException rather than the NullPointerException used for
      // absent views.
      LinearLayoutCompat infoRow = ViewBindings.findChildViewById(rootView, id);
      if (infoRow == null) {
        break missingId;
      }

      id = ResourceIds.infoTitleText;
      TextView infoTitleText = ViewBindings.findChildViewById(rootView, id);
      if (infoTitleText == null) {
        break missingId;
      }

      id = ResourceIds.infoValueText;
      TextView infoValueText = ViewBindings.findChildViewById(rootView, id);
      if (infoValueText == null) {
        break missingId;
      }

      id = ResourceIds.infoUnitText;
      TextView infoUnitText = ViewBindings.findChildViewById(rootView, id);
      if (infoUnitText == null) {
        break missingId;
      }

      // The six marker lookups run one after another. If fourthMarkerImage is absent, the first
      // three are found, the break fires with id set to ResourceIds.fourthMarkerImage, and the
      // remaining 32 IDs are never searched.
      id = ResourceIds.firstMarkerImage;
      ImageView firstMarkerImage = ViewBindings.findChildViewById(rootView, id);
      if (firstMarkerImage == null) {
        break missingId;
      }

      id = ResourceIds.secondMarkerImage;
      ImageView secondMarkerImage = ViewBindings.findChildViewById(rootView, id);
      if (secondMarkerImage == null) {
        break missingId;
      }

      id = ResourceIds.thirdMarkerImage;
      ImageView thirdMarkerImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdMarkerImage == null) {
        break missingId;
      }

      id = ResourceIds.fourthMarkerImage;
      ImageView fourthMarkerImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthMarkerImage == null) {
        break missingId;
      }

      id = ResourceIds.fifthMarkerImage;
      ImageView fifthMarkerImage = ViewBindings.findChildViewById(rootView, id);
      if (fifthMarkerImage == null) {
        break missingId;
      }

      id = ResourceIds.sixthMarkerImage;
      ImageView sixthMarkerImage = ViewBindings.findChildViewById(rootView, id);
      if (sixthMarkerImage == null) {
        break missingId;
      }

      id = ResourceIds.summaryCard;
      // This ID must resolve to a CardView or subclass; the views inside the card are searched
      // from the root like the other IDs.
      CardView summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = ResourceIds.summaryDivider;
      // Another plain View; like labelDivider it is checked only for presence.
      View summaryDivider = ViewBindings.findChildViewById(rootView, id);
      if (summaryDivider == null) {
        break missingId;
      }

      id = ResourceIds.summaryIcon;
      ImageView summaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (summaryIcon == null) {
        break missingId;
      }

      id = ResourceIds.summaryImage;
      ImageView summaryImage = ViewBindings.findChildViewById(rootView, id);
      if (summaryImage == null) {
        break missingId;
      }

      id = ResourceIds.badgeImage;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ResourceIds.summaryTitleText;
      TextView summaryTitleText = ViewBindings.findChildViewById(rootView, id);
      if (summaryTitleText == null) {
        break missingId;
      }

      id = ResourceIds.leftBadgeText;
      TextView leftBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (leftBadgeText == null) {
        break missingId;
      }

      id = ResourceIds.middleBadgeText;
      TextView middleBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (middleBadgeText == null) {
        break missingId;
      }

      id = ResourceIds.moreText;
      TextView moreText = ViewBindings.findChildViewById(rootView, id);
      if (moreText == null) {
        break missingId;
      }

      id = ResourceIds.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = ResourceIds.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.extraText;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = ResourceIds.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = ResourceIds.checkIcon;
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = ResourceIds.firstRow;
      // Row and divider lookups interleave in field order, so the reported ID is the first missing
      // one in that order, not necessarily the only one.
      LinearLayoutCompat firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = ResourceIds.firstRowDivider;
      View firstRowDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstRowDivider == null) {
        break missingId;
      }

      id = ResourceIds.secondRow;
      LinearLayoutCompat secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = ResourceIds.secondRowDivider;
      View secondRowDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondRowDivider == null) {
        break missingId;
      }

      id = ResourceIds.thirdRow;
      LinearLayoutCompat thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = ResourceIds.thirdRowDivider;
      View thirdRowDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdRowDivider == null) {
        break missingId;
      }

      id = ResourceIds.fourthRow;
      LinearLayoutCompat fourthRow = ViewBindings.findChildViewById(rootView, id);
      if (fourthRow == null) {
        break missingId;
      }

      id = ResourceIds.fourthRowDivider;
      View fourthRowDivider = ViewBindings.findChildViewById(rootView, id);
      if (fourthRowDivider == null) {
        break missingId;
      }

      id = ResourceIds.fifthRow;
      LinearLayoutCompat fifthRow = ViewBindings.findChildViewById(rootView, id);
      if (fifthRow == null) {
        break missingId;
      }

      id = ResourceIds.fifthRowDivider;
      View fifthRowDivider = ViewBindings.findChildViewById(rootView, id);
      if (fifthRowDivider == null) {
        break missingId;
      }

      id = ResourceIds.sixthRow;
      // sixthRow is the last row and is followed directly by hintText, with no divider lookup
      // between them.
      LinearLayoutCompat sixthRow = ViewBindings.findChildViewById(rootView, id);
      if (sixthRow == null) {
        break missingId;
      }

      id = ResourceIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.subheaderText;
      TextView subheaderText = ViewBindings.findChildViewById(rootView, id);
      if (subheaderText == null) {
        break missingId;
      }

      // ResourceIds.titleText is also looked up by the button frame, photo card and picker
      // bindings; each search is limited to its own root, so the views never mix.
      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.bottomText;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = ResourceIds.warningText;
      // Last lookup: when warningText is the only absent view, 50 views are found first and the
      // exception names warningText's resource.
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The cast to NestedScrollView runs only after all 51 children are found, so a root that is
      // some other ViewGroup passes every lookup and then throws ClassCastException here.
      return new ScrollContentBinding2((NestedScrollView) rootView, headerText, barrier, labelText,
          labelDivider, detailText, valueText, unitText, iconImage, captionText, footerText,
          statusText, infoRow, infoTitleText, infoValueText, infoUnitText, firstMarkerImage,
          secondMarkerImage, thirdMarkerImage, fourthMarkerImage, fifthMarkerImage,
          sixthMarkerImage, summaryCard, summaryDivider, summaryIcon, summaryImage, badgeImage,
          summaryTitleText, leftBadgeText, middleBadgeText, moreText, errorText, noteText,
          extraText, arrowIcon, checkIcon, firstRow, firstRowDivider, secondRow, secondRowDivider, thirdRow, thirdRowDivider,
          fourthRow, fourthRowDivider, fifthRow, fifthRowDivider, sixthRow, hintText,
          subheaderText, titleText, bottomText, warningText);
    }
    // getResourceName gives the package:type/entry form of the failing ID, and the
    // NullPointerException carries that name after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ScrollContentBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the inflater creates no layout params for the root and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollContentBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent,
    // which bind needs for its cast; parent only supplies layout params.
    View root = inflater.inflate(LayoutIds2.scrollContent, parent, false);
    if (attachToParent) {
      // Attaching after inflation leaves the returned root unchanged; attachToParent true with a
      // null parent throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }
}

/*
 * Binds the card list layout: inflate builds the tree from LayoutIds2.cardList, and bind collects
 * twelve children by id before constructing the object. One child is not kept as a raw view. It is
 * wrapped through IconTextBinding.bind, so the binding nests a second binding object over part of
 * the same tree. The first absent id stops the lookups and raises a NullPointerException carrying
 * that id's resource name. All fields are final and point into the single tree that was bound.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class CardListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView kardiaDeterminationText;

  @NonNull
  public final LinearLayoutCompat subItemContainer;

  @NonNull
  public final CardView cardViewDetermination;

  /**
   * This holds the nested binding returned by IconTextBinding.bind, not the included view itself.
   */
  @NonNull
  public final IconTextBinding includedBar;

  /**
   * The divider is typed as a plain View, so any view class with that id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView iconLeft;

  @NonNull
  public final AppCompatImageView iconRight;

  @NonNull
  public final TextView appleDeterminationText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayoutCompat appleItemContainer;

  @NonNull
  public final TextView footerLabelOne;

  @NonNull
  public final TextView footerLabelTwo;

  /**
   * Five parameters are stored under different field names: titleText, headerLayout, cardView,
   * captionText and footerLayout feed the differently named fields above, in declaration order.
   */
  private CardListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull LinearLayoutCompat headerLayout, @NonNull CardView cardView,
      @NonNull IconTextBinding includedBar, @NonNull View divider,
      @NonNull AppCompatImageView iconLeft, @NonNull AppCompatImageView iconRight,
      @NonNull TextView captionText, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayoutCompat footerLayout, @NonNull TextView footerLabelOne,
      @NonNull TextView footerLabelTwo) {
    this.rootView = rootView;
    this.kardiaDeterminationText = titleText;
    this.subItemContainer = headerLayout;
    this.cardViewDetermination = cardView;
    this.includedBar = includedBar;
    this.divider = divider;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.appleDeterminationText = captionText;
    this.contentLayout = contentLayout;
    this.appleItemContainer = footerLayout;
    this.footerLabelOne = footerLabelOne;
    this.footerLabelTwo = footerLabelTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload here, so callers always state a parent and the attach
   * choice. A null parent is accepted only when attachToParent is false.
   */
  @NonNull
  public static CardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.cardList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardListBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the failing lookup, and the code after the block turns it into the
    // exception text.
    missingId: {
      id = ResourceIds.cardListTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.cardListHeaderLayout;
      LinearLayoutCompat headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.cardListCardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The included view is first found as a plain View, so the null check covers the include
      // being absent before it is wrapped.
      id = ResourceIds.cardListIncludedBar;
      View includedBar = ViewBindings.findChildViewById(rootView, id);
      if (includedBar == null) {
        break missingId;
      }
      // The wrapping happens right away, so anything IconTextBinding.bind throws propagates before
      // the divider and later lookups run.
      IconTextBinding binding_includedBar = IconTextBinding.bind(includedBar);

      id = ResourceIds.cardListDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.cardListIconLeft;
      AppCompatImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = ResourceIds.cardListIconRight;
      AppCompatImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = ResourceIds.cardListCaptionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.cardListContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.cardListFooterLayout;
      LinearLayoutCompat footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.cardListFooterLabelOne;
      TextView footerLabelOne = ViewBindings.findChildViewById(rootView, id);
      if (footerLabelOne == null) {
        break missingId;
      }

      id = ResourceIds.cardListFooterLabelTwo;
      TextView footerLabelTwo = ViewBindings.findChildViewById(rootView, id);
      if (footerLabelTwo == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup and the nested bind
      // have succeeded.
      return new CardListBinding((ConstraintLayout) rootView, titleText, headerLayout, cardView,
          binding_includedBar, divider, iconLeft, iconRight, captionText, contentLayout, footerLayout,
          footerLabelOne, footerLabelTwo);
    }
    // The message names only the first missing id in lookup order. For example, if the divider and
    // footerLabelTwo are both absent, only the divider's id is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

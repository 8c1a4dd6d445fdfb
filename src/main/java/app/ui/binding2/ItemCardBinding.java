/*
 * Wraps an already inflated card item, since bind is the only way to create an instance. bind
 * takes a ConstraintLayout root and locates a CardView, two TextViews, a Button and an ImageView
 * inside it. The root fills both the root field and itemLayout, so the two always refer to the
 * same view. A missing child stops bind with a NullPointerException naming its resource.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCardBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final CardView itemCard;

  public final TextView itemTitleText;

  /**
   * Same object as root; it is not looked up because child lookup never matches the root itself.
   */
  public final ConstraintLayout itemLayout;

  public final TextView itemSubtitleText;

  public final Button actionButton;

  public final ImageView arrowIcon;

  private ItemCardBinding(@NonNull ConstraintLayout rootView, @NonNull CardView itemCard,
      @NonNull TextView itemTitleText, @NonNull ConstraintLayout itemLayout,
      @NonNull TextView itemSubtitleText, @NonNull Button actionButton,
      @NonNull ImageView arrowIcon) {
    this.root = rootView;
    this.itemCard = itemCard;
    this.itemTitleText = itemTitleText;
    this.itemLayout = itemLayout;
    this.itemSubtitleText = itemSubtitleText;
    this.actionButton = actionButton;
    this.arrowIcon = arrowIcon;
  }

  @NonNull
  public static ItemCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order and the first null wins; a root that is a ViewGroup but not a
      // ConstraintLayout gets past the itemCard and itemTitleText lookups, then throws
      // ClassCastException at the cast into itemLayout.
      id = ResourceIds.itemCard;
      CardView itemCard = ViewBindings.findChildViewById(rootView, id);
      if (itemCard == null) {
        break missingId;
      }

      id = ResourceIds.itemTitleText;
      TextView itemTitleText = ViewBindings.findChildViewById(rootView, id);
      if (itemTitleText == null) {
        break missingId;
      }

      // The root view doubles as the item layout.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = ResourceIds.itemSubtitleText;
      TextView itemSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitleText == null) {
        break missingId;
      }

      id = ResourceIds.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      // itemLayout is passed twice, once as the root and once for the itemLayout field.
      return new ItemCardBinding(itemLayout, itemCard, itemTitleText, itemLayout,
          itemSubtitleText, actionButton, arrowIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}

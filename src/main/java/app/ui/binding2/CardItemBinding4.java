/*
 * Builds a holder that keeps direct references to a card layout's button, two text views, photo
 * view and root card, so callers reach them without repeated lookups. inflate creates the view
 * tree and passes it to bind. bind looks up each child by id and throws a NullPointerException
 * naming the first absent one; otherwise it returns an immutable holder. getRoot and contentCard
 * return the same CardView that bind received.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds;
import com.facebook.drawee.view.SimpleDraweeView;

public final class CardItemBinding4 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final SimpleDraweeView photoView;

  /**
   * Same object as rootView, because bind casts the root instead of searching for it;
   * findChildViewById only searches below the root.
   */
  @NonNull
  public final CardView contentCard;

  private CardItemBinding4(@NonNull CardView rootView, @NonNull Button actionButton,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull SimpleDraweeView photoView, @NonNull CardView contentCard) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.photoView = photoView;
    this.contentCard = contentCard;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding4 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view separately; parent must be non-null whenever
    // attachToParent is true, or addView throws.
    View root = inflater.inflate(LayoutIds.cardItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding4 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ResourceIds.cardActionButton;
      Button actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.cardTitleText;
      TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.cardSubtitleText;
      TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.photoView;
      SimpleDraweeView photoView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // The cast runs after every child lookup, so a missing child is reported before a
      // non-CardView root fails with ClassCastException.
      CardView contentCard = (CardView) rootView;

      return new CardItemBinding4((CardView) rootView, actionButton, titleText, subtitleText,
          photoView, contentCard);
    }
    // Reached only through a break, so id holds the lookup that returned null; for example, an
    // absent title yields a message naming cardTitleText's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

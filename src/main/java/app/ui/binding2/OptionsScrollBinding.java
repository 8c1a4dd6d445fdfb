/*
 * Maps a NestedScrollView-rooted layout onto thirteen typed child fields: an icon, two buttons,
 * two cards, two radio buttons and six text views. inflate inflates detached, attaches only if
 * asked, and passes the root to bind. bind resolves the ids in a fixed order and fails fast on the
 * first missing one. Most fields carry names unrelated to their ids, so bind is where that mapping
 * lives.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

/**
 * Binding for options_scroll, rooted at a NestedScrollView: the address choice sheet, with a
 * close icon, two buttons, and two cards each chosen by a radio button.
 */
public final class OptionsScrollBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Read from the imageView61 id.
   */
  @NonNull
  public final ImageView iconImage;

  /**
   * Read from the textView272 id, though typed as Button.
   */
  @NonNull
  public final Button rightButton;

  /**
   * Read from the textView274 id, though typed as Button.
   */
  @NonNull
  public final Button leftButton;

  /**
   * Read from the textView280 id, though typed as CardView.
   */
  @NonNull
  public final CardView firstCard;

  /**
   * Read from the textView281 id, though typed as CardView.
   */
  @NonNull
  public final CardView secondCard;

  /**
   * Read from the textView295 id.
   */
  @NonNull
  public final RadioButton firstOption;

  /**
   * Read from the textView296 id.
   */
  @NonNull
  public final RadioButton secondOption;

  /**
   * Read from the textView306 id.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Read from the textView310 id.
   */
  @NonNull
  public final TextView detailText;

  /**
   * Read from the textView311 id.
   */
  @NonNull
  public final TextView noteText;

  /**
   * Read from the textView331 id.
   */
  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView textView338;

  @NonNull
  public final TextView textView344;

  private OptionsScrollBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView iconImage, @NonNull Button rightButton, @NonNull Button leftButton,
      @NonNull CardView firstCard, @NonNull CardView secondCard,
      @NonNull RadioButton firstOption, @NonNull RadioButton secondOption,
      @NonNull TextView titleText, @NonNull TextView detailText, @NonNull TextView noteText,
      @NonNull TextView subtitleText, @NonNull TextView textView338, @NonNull TextView textView344) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.rightButton = rightButton;
    this.leftButton = leftButton;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
    this.titleText = titleText;
    this.detailText = detailText;
    this.noteText = noteText;
    this.subtitleText = subtitleText;
    this.textView338 = textView338;
    this.textView344 = textView344;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent only lends layout parameters, and the branch below decides whether
    // to attach.
    View root = inflater.inflate(LayoutIds2.options_scroll, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsScrollBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so on a break it identifies the child that was missing.
    int id;
    missingId: {
      id = ResourceIds.imageView61;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.textView272;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = ResourceIds.textView274;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = ResourceIds.textView280;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = ResourceIds.textView281;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = ResourceIds.textView295;
      RadioButton firstOption = ViewBindings.findChildViewById(rootView, id);
      if (firstOption == null) {
        break missingId;
      }

      id = ResourceIds.textView296;
      RadioButton secondOption = ViewBindings.findChildViewById(rootView, id);
      if (secondOption == null) {
        break missingId;
      }

      id = ResourceIds.textView306;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.textView310;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ResourceIds.textView311;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.textView331;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.textView338;
      TextView textView338 = ViewBindings.findChildViewById(rootView, id);
      if (textView338 == null) {
        break missingId;
      }

      id = ResourceIds.textView344;
      TextView textView344 = ViewBindings.findChildViewById(rootView, id);
      if (textView344 == null) {
        break missingId;
      }

      // Argument order must follow the constructor. The cast throws ClassCastException for a root
      // that is not a NestedScrollView.
      return new OptionsScrollBinding((NestedScrollView) rootView, iconImage, rightButton,
          leftButton, firstCard, secondCard, firstOption, secondOption, titleText,
          detailText, noteText, subtitleText, textView338, textView344);
    }
    // Reached only by a break. The message reports the missing id's resource name, such as
    // textView272 or imageView61, not the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

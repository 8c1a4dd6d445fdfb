/*
 * Inflates or binds a card layout rooted at a ConstraintLayout and exposes its image, two buttons,
 * two text views and a plain ImageView as final fields. inflate always inflates detached, attaches
 * by hand only on request, then hands the root to bind. bind checks each required child in a fixed
 * order and throws on the first one missing. The layout67 field is not looked up at all: it is the
 * root view itself, cast, so it always exists once bind gets past the first lookup.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class CardSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageView53;

  @NonNull
  public final ConstraintLayout layout67;

  @NonNull
  public final TextView textView247;

  @NonNull
  public final AppCompatButton textView249;

  @NonNull
  public final TextView textView250;

  @NonNull
  public final AppCompatButton textView251;

  @NonNull
  public final ImageView textView252;

  private CardSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageView53, @NonNull ConstraintLayout layout67,
      @NonNull TextView textView247, @NonNull AppCompatButton textView249,
      @NonNull TextView textView250, @NonNull AppCompatButton textView251,
      @NonNull ImageView textView252) {
    this.rootView = rootView;
    this.imageView53 = imageView53;
    this.layout67 = layout67;
    this.textView247 = textView247;
    this.textView249 = textView249;
    this.textView250 = textView250;
    this.textView251 = textView251;
    this.textView252 = textView252;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use the parent for layout
    // parameters without adding the view, so the addView below is the only attach step.
    View root = inflater.inflate(LayoutIds2.card_selector, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException, so a
      // parent is required whenever attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSelectorBinding bind(@NonNull View rootView) {
    // Each lookup writes its id here first, so the error path after the block reports exactly the
    // view that was absent.
    int id;
    missingId: {
      id = ResourceIds.imageView53;
      AppCompatImageView imageView53 = ViewBindings.findChildViewById(rootView, id);
      if (imageView53 == null) {
        break missingId;
      }

      // This is the same object as rootView. The cast throws ClassCastException before the
      // remaining lookups if the root is not a ConstraintLayout.
      ConstraintLayout layout67 = (ConstraintLayout) rootView;

      id = ResourceIds.textView247;
      TextView textView247 = ViewBindings.findChildViewById(rootView, id);
      if (textView247 == null) {
        break missingId;
      }

      id = ResourceIds.textView249;
      AppCompatButton textView249 = ViewBindings.findChildViewById(rootView, id);
      if (textView249 == null) {
        break missingId;
      }

      id = ResourceIds.textView250;
      TextView textView250 = ViewBindings.findChildViewById(rootView, id);
      if (textView250 == null) {
        break missingId;
      }

      id = ResourceIds.textView251;
      AppCompatButton textView251 = ViewBindings.findChildViewById(rootView, id);
      if (textView251 == null) {
        break missingId;
      }

      id = ResourceIds.textView252;
      ImageView textView252 = ViewBindings.findChildViewById(rootView, id);
      if (textView252 == null) {
        break missingId;
      }

      return new CardSelectorBinding((ConstraintLayout) rootView, imageView53, layout67, textView247,
          textView249, textView250, textView251, textView252);
    }
    // Only a break from the block reaches this line. The resource name makes the message readable
    // instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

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
 * Binding for options_scroll, rooted at a NestedScrollView. The field types, not the names, give
 * each view's class: some textView fields hold buttons, cards or radio buttons.
 */
public final class OptionsScrollBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView imageView61;

  @NonNull
  public final Button textView272;

  @NonNull
  public final Button textView274;

  @NonNull
  public final CardView textView280;

  @NonNull
  public final CardView textView281;

  @NonNull
  public final RadioButton textView295;

  @NonNull
  public final RadioButton textView296;

  @NonNull
  public final TextView textView306;

  @NonNull
  public final TextView textView310;

  @NonNull
  public final TextView textView311;

  @NonNull
  public final TextView textView331;

  @NonNull
  public final TextView textView338;

  @NonNull
  public final TextView textView344;

  private OptionsScrollBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView imageView61, @NonNull Button textView272, @NonNull Button textView274,
      @NonNull CardView textView280, @NonNull CardView textView281,
      @NonNull RadioButton textView295, @NonNull RadioButton textView296,
      @NonNull TextView textView306, @NonNull TextView textView310, @NonNull TextView textView311,
      @NonNull TextView textView331, @NonNull TextView textView338, @NonNull TextView textView344) {
    this.rootView = rootView;
    this.imageView61 = imageView61;
    this.textView272 = textView272;
    this.textView274 = textView274;
    this.textView280 = textView280;
    this.textView281 = textView281;
    this.textView295 = textView295;
    this.textView296 = textView296;
    this.textView306 = textView306;
    this.textView310 = textView310;
    this.textView311 = textView311;
    this.textView331 = textView331;
    this.textView338 = textView338;
    this.textView344 = textView344;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * The root is inflated with attachment off and added by hand. parent must therefore be non-null
   * when attachToParent is true. A null parent with false returns a detached root.
   */
  @NonNull
  public static OptionsScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.options_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsScrollBinding bind(@NonNull View rootView) {
    int id;
    // All thirteen lookups must succeed. The first one to return null leaves its id in id and
    // exits to the throw, so later views are never searched.
    missingId: {
      id = ResourceIds.imageView61;
      ImageView imageView61 = ViewBindings.findChildViewById(rootView, id);
      if (imageView61 == null) {
        break missingId;
      }

      id = ResourceIds.textView272;
      Button textView272 = ViewBindings.findChildViewById(rootView, id);
      if (textView272 == null) {
        break missingId;
      }

      id = ResourceIds.textView274;
      Button textView274 = ViewBindings.findChildViewById(rootView, id);
      if (textView274 == null) {
        break missingId;
      }

      id = ResourceIds.textView280;
      CardView textView280 = ViewBindings.findChildViewById(rootView, id);
      if (textView280 == null) {
        break missingId;
      }

      id = ResourceIds.textView281;
      CardView textView281 = ViewBindings.findChildViewById(rootView, id);
      if (textView281 == null) {
        break missingId;
      }

      id = ResourceIds.textView295;
      // The RadioButton type is checked when the result is assigned. A view of another class under
      // this id throws ClassCastException rather than the missing-view message.
      RadioButton textView295 = ViewBindings.findChildViewById(rootView, id);
      if (textView295 == null) {
        break missingId;
      }

      id = ResourceIds.textView296;
      RadioButton textView296 = ViewBindings.findChildViewById(rootView, id);
      if (textView296 == null) {
        break missingId;
      }

      id = ResourceIds.textView306;
      TextView textView306 = ViewBindings.findChildViewById(rootView, id);
      if (textView306 == null) {
        break missingId;
      }

      id = ResourceIds.textView310;
      TextView textView310 = ViewBindings.findChildViewById(rootView, id);
      if (textView310 == null) {
        break missingId;
      }

      id = ResourceIds.textView311;
      TextView textView311 = ViewBindings.findChildViewById(rootView, id);
      if (textView311 == null) {
        break missingId;
      }

      id = ResourceIds.textView331;
      TextView textView331 = ViewBindings.findChildViewById(rootView, id);
      if (textView331 == null) {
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

      // The root cast requires the bound view to be a NestedScrollView.
      return new OptionsScrollBinding((NestedScrollView) rootView, imageView61, textView272,
          textView274, textView280, textView281, textView295, textView296, textView306,
          textView310, textView311, textView331, textView338, textView344);
    }
    // getResourceName resolves the id to its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

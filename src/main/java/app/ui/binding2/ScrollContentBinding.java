/*
 * Gives typed access to a scrolling layout built from three linear rows, three buttons, six icon
 * and text pairs, a constraint Group and an inner ConstraintLayout. inflate creates the tree and
 * passes its root to bind. bind checks each of the twenty child ids and raises an exception naming
 * the first absent one. Otherwise it builds the binding through the private constructor. Every
 * public field is therefore non-null once an instance exists.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollContentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final LinearLayoutCompat firstLayout;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final TextView firstText;

  /**
   * The Group is held like any other child. The constraint-layout library applies a Group's
   * visibility setting to the views it references.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final Button secondButton;

  /**
   * This inner ConstraintLayout is separate from rootView, which is a NestedScrollView.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final LinearLayoutCompat secondLayout;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final LinearLayoutCompat thirdLayout;

  /**
   * From here the icon and text pairs are declared fifth, fourth, sixth, third, and the
   * constructor takes them in that same order. The numbers in the names therefore say nothing
   * about parameter position.
   */
  @NonNull
  public final ImageView fifthIcon;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final ImageView sixthIcon;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final TextView thirdText;

  /**
   * The parameter order mirrors the field declarations. Many neighbours share a type, so a
   * misplaced argument would still compile.
   */
  private ScrollContentBinding(@NonNull NestedScrollView rootView, @NonNull Button firstButton,
      @NonNull LinearLayoutCompat firstLayout, @NonNull ImageView firstIcon,
      @NonNull TextView firstText, @NonNull Group group, @NonNull Button secondButton,
      @NonNull ConstraintLayout layout, @NonNull LinearLayoutCompat secondLayout,
      @NonNull ImageView secondIcon, @NonNull TextView secondText, @NonNull Button thirdButton,
      @NonNull LinearLayoutCompat thirdLayout, @NonNull ImageView fifthIcon,
      @NonNull TextView fifthText, @NonNull ImageView fourthIcon, @NonNull TextView fourthText,
      @NonNull ImageView sixthIcon, @NonNull TextView sixthText, @NonNull ImageView thirdIcon,
      @NonNull TextView thirdText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.firstLayout = firstLayout;
    this.firstIcon = firstIcon;
    this.firstText = firstText;
    this.group = group;
    this.secondButton = secondButton;
    this.layout = layout;
    this.secondLayout = secondLayout;
    this.secondIcon = secondIcon;
    this.secondText = secondText;
    this.thirdButton = thirdButton;
    this.thirdLayout = thirdLayout;
    this.fifthIcon = fifthIcon;
    this.fifthText = fifthText;
    this.fourthIcon = fourthIcon;
    this.fourthText = fourthText;
    this.sixthIcon = sixthIcon;
    this.sixthText = sixthText;
    this.thirdIcon = thirdIcon;
    this.thirdText = thirdText;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, the inflater only borrows layout parameters from the parent. The
    // result stays the layout's root, which the cast in bind requires.
    View root = inflater.inflate(LayoutIds2.scroll_content, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent. The new view goes after the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollContentBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      // Checks begin with the three rows, then icons and texts one to three, the first button, the
      // fourth pair, the group, the inner layout, and the second button. Pairs five and six and
      // the third button come last. For example, if both the group and the third button are
      // absent, the group's id is reported.
      id = ResourceIds.scroll_first_layout;
      LinearLayoutCompat firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = ResourceIds.scroll_second_layout;
      LinearLayoutCompat secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = ResourceIds.scroll_third_layout;
      LinearLayoutCompat thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = ResourceIds.scroll_first_icon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = ResourceIds.scroll_second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = ResourceIds.scroll_third_icon;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = ResourceIds.scroll_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ResourceIds.scroll_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ResourceIds.scroll_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ResourceIds.scroll_first_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ResourceIds.scroll_fourth_icon;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = ResourceIds.scroll_fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ResourceIds.scroll_group;
      // A view with this id of another class makes the implied generic cast throw
      // ClassCastException rather than take the missing-id path.
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = ResourceIds.scroll_layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ResourceIds.scroll_second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = ResourceIds.scroll_fifth_icon;
      ImageView fifthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = ResourceIds.scroll_sixth_icon;
      ImageView sixthIcon = ViewBindings.findChildViewById(rootView, id);
      if (sixthIcon == null) {
        break missingId;
      }

      id = ResourceIds.scroll_fifth_text;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = ResourceIds.scroll_sixth_text;
      TextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      id = ResourceIds.scroll_third_button;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      // The root must be a NestedScrollView for this cast to succeed. Arguments follow constructor
      // order, not the lookup order above.
      return new ScrollContentBinding((NestedScrollView) rootView, firstButton, firstLayout,
          firstIcon, firstText, group, secondButton, layout, secondLayout, secondIcon, secondText,
          thirdButton, thirdLayout, fifthIcon, fifthText, fourthIcon, fourthText, sixthIcon,
          sixthText, thirdIcon, thirdText);
    }
    // Only the first missing id is named, so fixing one layout error can expose the next one on
    // the following bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

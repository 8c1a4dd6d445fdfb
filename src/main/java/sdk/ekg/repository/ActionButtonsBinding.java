/*
 * Wraps the survey layout, whose root is a ConstraintLayout, with typed references to a button,
 * two text views and an included heading block bound through HeadingBinding. inflate builds the
 * view tree and hands it to bind. bind looks up each child by id and either builds the holder or
 * throws, naming the first view it cannot find.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class ActionButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  /**
   * Sub-binding for the included heading block. Its own two text views are resolved by
   * HeadingBinding.bind, so a view missing inside the block is reported from there.
   */
  @NonNull
  public final HeadingBinding heading;

  @NonNull
  public final MaterialTextView text1;

  @NonNull
  public final MaterialTextView text2;

  private ActionButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull MaterialTextView text1,
      @NonNull MaterialTextView text2, @NonNull HeadingBinding heading) {
    this.rootView = rootView;
    this.button = button;
    this.heading = heading;
    this.text1 = text1;
    this.text2 = text2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params from it, but the root is not attached
    // here; attaching is a separate addView. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(sdk.ekg.R.layout.survey_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionButtonsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id that failed. If
    // text2 is absent, the throw names text2 and heading is never searched.
    missingId: {
      id = R.id.surveyButton;
      // The button field is filled from the view with id surveyButton.
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.text1;
      MaterialTextView text1 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      MaterialTextView text2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.heading;
      View heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }
      HeadingBinding binding_heading = HeadingBinding.bind(heading);

      return new ActionButtonsBinding((ConstraintLayout) rootView, button, text1, text2,
          binding_heading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

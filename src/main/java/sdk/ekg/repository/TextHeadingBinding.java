package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

/**
 * Holds the views of text_heading. The forward button is typed as a plain TextView.
 */
public final class TextHeadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeadingBinding heading;

  @NonNull
  public final TextView navigationForwardButton;

  private TextHeadingBinding(@NonNull ConstraintLayout rootView, @NonNull TextView text,
      @NonNull HeadingBinding heading) {
    this.rootView = rootView;
    this.navigationForwardButton = text;
    this.heading = heading;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so bind receives the inflated root instead of the parent.
    View root = inflater.inflate(sdk.ekg.R.layout.text_heading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextHeadingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.bodyText;
      // The forward button is bound from bodyText. The TextView cast accepts any TextView subclass in
      // the layout.
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.heading;
      View heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }
      // The heading child must contain title and headingTv, or the nested bind throws naming that
      // ID.
      HeadingBinding binding_heading = HeadingBinding.bind(heading);

      return new TextHeadingBinding((ConstraintLayout) rootView, text, binding_heading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

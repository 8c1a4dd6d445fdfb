/*
 * Wraps the button frame layout. inflate builds the view tree from LayoutIds2.buttonFrame and
 * hands it to bind. bind looks up one Button and four TextViews below the root and stores them,
 * with the root, in final fields. It stops at the first view it cannot find and throws a
 * NullPointerException naming that view's resource, so an instance exists only when all five views
 * are present.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonFrameBinding implements ViewBinding {
  private final FrameLayout root;

  public final Button confirmButton;

  public final TextView descriptionText;

  public final TextView captionText;

  public final TextView messageText;

  public final TextView titleText;

  private ButtonFrameBinding(@NonNull FrameLayout rootView, @NonNull Button confirmButton,
      @NonNull TextView descriptionText, @NonNull TextView captionText,
      @NonNull TextView messageText, @NonNull TextView titleText) {
    this.root = rootView;
    this.confirmButton = confirmButton;
    this.descriptionText = descriptionText;
    this.captionText = captionText;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ButtonFrameBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it holds the ID that failed, and the throw
    // below reads it.
    int id;
    missingId: {
      id = ResourceIds.confirmButton;
      // findChildViewById searches the root's children and their subtrees but never the root
      // itself, and it returns null when the root is not a ViewGroup; the typed assignment throws
      // ClassCastException if the view with this ID has another type.
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = ResourceIds.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = ResourceIds.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the root is not a FrameLayout, even after every
      // child was found.
      return new ButtonFrameBinding((FrameLayout) rootView, confirmButton, descriptionText,
          captionText, messageText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ButtonFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout params and the returned view is
    // this layout's root rather than parent; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(LayoutIds2.buttonFrame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

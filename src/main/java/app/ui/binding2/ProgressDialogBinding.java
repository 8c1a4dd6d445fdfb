/*
 * Wraps a progress dialog layout rooted in a ConstraintLayout, with a title, a message, a progress
 * bar and two buttons. It offers only bind, so the caller must inflate the view tree and then hand
 * its root in. bind checks the children in a fixed order and fails on the first absent one, naming
 * its resource.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class ProgressDialogBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, exposed as a public field of the same type.
   */
  public final ConstraintLayout layout;

  public final TextView titleText;

  public final TextView messageText;

  public final ProgressBar progressBar;

  public final Button primaryButton;

  public final Button secondaryButton;

  private ProgressDialogBinding(ConstraintLayout rootView, ConstraintLayout layout,
      TextView titleText, TextView messageText, ProgressBar progressBar, Button primaryButton,
      Button secondaryButton) {
    this.rootView = rootView;
    this.layout = layout;
    this.titleText = titleText;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ProgressDialogBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type fails with
      // ClassCastException at once, ahead of the missing-view check; the layout is taken from the
      // root rather than searched for as a child.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ResourceIds.progressTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.progressMessageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ResourceIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ResourceIds.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      return new ProgressDialogBinding((ConstraintLayout) rootView, layout, titleText, messageText,
          progressBar, primaryButton, secondaryButton);
    }
    // For example, with every view present except secondaryButton, id here is
    // ResourceIds.secondaryButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
